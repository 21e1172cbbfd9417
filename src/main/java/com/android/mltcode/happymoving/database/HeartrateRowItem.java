package com.android.mltcode.happymoving.database;

import com.android.mltcode.blecorelib.bean.Heartrate;

import org.litepal.crud.DataSupport;

/**
 * One heart rate reading, keyed by date and timestamps (minute of the day).
 */
public class HeartrateRowItem extends DataSupport {
    private long id;
    private String date;
    private int timestamps;
    private int heartrate;

    public int getHeartrate() {
        return heartrate;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public void initHeartRate(Heartrate heartrate) {
        date = heartrate.getDate();
        timestamps = heartrate.getTimestamps();
        this.heartrate = heartrate.getHeartrate();
    }
}
