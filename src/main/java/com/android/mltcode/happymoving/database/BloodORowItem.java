/*
 * LitePal row for one blood oxygen value, stored next to a date string and separate year, month,
 * day and week-of-year columns. Those calendar fields have setters only; timestamps and value are
 * the fields read back here.
 */
package com.android.mltcode.happymoving.database;

import org.litepal.crud.DataSupport;

/**
 * One blood oxygen reading, keyed by date and timestamps (minute of the day).
 */
public class BloodORowItem extends DataSupport {
    /**
     * No setter; LitePal assigns it when the row is saved or loaded.
     */
    private long id;
    private String date;
    private int weekOfYear;
    private int year;
    private int month;
    private int day;
    private int timestamps;
    private int value;

    public long getId() {
        return id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
