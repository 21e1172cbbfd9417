package com.android.mltcode.happymoving.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts as the band and the app store them: days as "yyyy-MM-dd".
 */
public class DateUtils {
    private static final String YMD = "yyyy-MM-dd";

    /** Today as "yyyy-MM-dd". */
    public static String getTodayYMD() {
        return new SimpleDateFormat(YMD).format(new Date());
    }

    /** The time as "yyyy/MM/dd HH:mm:ss" (LocationManager parses it back with that pattern). */
    public static String getDateTimeHMS(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(millis));
    }

    /** The date of a "yyyy-MM-dd" text, or null when it is not one. */
    public static Date parseYMDToDate(String date) {
        try {
            return new SimpleDateFormat(YMD).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Full years from the birthday to today; 0 without a birthday. */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /**
     * The day a sleep segment's minute belongs to. A night's sleep is kept under the day it ends,
     * so a minute from noon on (the evening before) is on the previous day: ("2024-05-02", 1380)
     * gives "2024-05-01", ("2024-05-02", 300) gives "2024-05-02".
     */
    public static String getDateYMD(String date, int minuteOfDay) {
        if (minuteOfDay < 12 * 60) {
            return date;
        }
        Date day = parseYMDToDate(date);
        if (day == null) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat(YMD).format(calendar.getTime());
    }
}
