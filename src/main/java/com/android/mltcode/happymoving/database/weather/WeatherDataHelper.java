package com.android.mltcode.happymoving.database.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens weather_city.db, the country and city database that DatabaseUtil copies from the assets;
 * its tables come with it, so nothing is created here.
 */
public class WeatherDataHelper extends SQLiteOpenHelper {

    public WeatherDataHelper(Context context) {
        super(context, "weather_city.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
