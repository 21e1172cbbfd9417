// placeholder until #5
package com.android.mltcode.blecorelib.imp;

import android.content.Context;

public class BLEService {
    public static boolean UserDisconnectedFlag;

    public static Context getContext() {
        return null;
    }
}
