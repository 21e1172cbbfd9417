/*
 * Plain holder of one blood pressure reading: its day, its minute in that day, and the low and
 * high values.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * One blood pressure sample of a day (0x25); timestamps are minutes of the day.
 */
public class BloodPressure {
    private String date;
    /**
     * Minutes since midnight, e.g. 510 is 8:30.
     */
    private int timestamps;
    private int low;
    private int high;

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

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }
}
