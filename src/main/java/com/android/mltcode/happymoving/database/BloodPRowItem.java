/*
 * LitePal row for one blood pressure measurement with low and high values. It also holds a date
 * string and year, month, day and week-of-year columns, which are set but have no getters here;
 * timestamps, low and high have both.
 */
package com.android.mltcode.happymoving.database;

import org.litepal.crud.DataSupport;

/**
 * One blood pressure reading, keyed by date and timestamps (minute of the day).
 */
public class BloodPRowItem extends DataSupport {
    private long id;
    private String date;
    private int weekOfYear;
    private int year;
    private int month;
    private int day;
    private int timestamps;
    /**
     * low and high are separate columns; nothing here checks that low is below high.
     */
    private int low;
    private int high;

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
