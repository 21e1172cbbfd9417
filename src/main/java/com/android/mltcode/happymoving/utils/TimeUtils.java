/*
 * Gives the current time in 24-hour form, in the device's default time zone.
 */
package com.android.mltcode.happymoving.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /** The time now as "HH:mm". */
    public static String getTimeHHmm() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }
}
