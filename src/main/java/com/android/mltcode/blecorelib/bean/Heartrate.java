/*
 * Plain holder of one heart rate reading with its day and its minute in that day.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * One heart rate sample; timestamps are minutes of the day.
 */
public class Heartrate {
    private String date;
    /**
     * Minutes since midnight; 1439 is 23:59, the last minute of a day.
     */
    private int timestamps;
    private int heartrate;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    public int getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }
}
