package com.android.mltcode.happymoving.database;

import org.litepal.crud.DataSupport;

/**
 * One day's step total (the largest count the band reported that day).
 */
public class StepRowItem extends DataSupport {
    private long id;
    private String date;
    private int weekOfYear;
    private int year;
    private int month;
    private int day;
    private int step;
    private int calorie;
    private int distance;
    private int duration;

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

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
