package com.android.mltcode.happymoving.database;

import com.android.mltcode.blecorelib.utils.SPUtils;

import org.litepal.LitePalApplication;

/**
 * The app's settings: the band library's preferences store ("ble_sputil"), opened with the
 * application context, so both read the same keys (key_bracelet_code among them).
 */
public class Settings extends SPUtils {

    private Settings() {
        super(LitePalApplication.getContext());
    }

    public static Settings bracelet() {
        return new Settings();
    }
}
