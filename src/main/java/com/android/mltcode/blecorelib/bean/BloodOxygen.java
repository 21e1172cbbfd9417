package com.android.mltcode.blecorelib.bean;

/**
 * One SpO2 sample of a day (0x26); timestamps are minutes of the day.
 */
public class BloodOxygen {
    private String date;
    private int timestamps;
    private int value;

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

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
