package com.android.mltcode.happymoving.database;

import org.litepal.crud.DataSupport;

/**
 * One night's sleep, kept per date; detail is the Gson list of the band's sleep stages.
 */
public class SleepRowItem extends DataSupport {
    private long id;
    private String date;
    private int weekOfYear;
    private int year;
    private int month;
    private int day;
    private int deepSleep;
    private int lightSleep;
    private int wakeSleep;
    private int sleepDuration;
    private int startTime;
    private int endTime;
    private String detail;

    public String getDate() {
        return date;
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

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public void setWakeSleep(int wakeSleep) {
        this.wakeSleep = wakeSleep;
    }

    public int getWakeSleep() {
        return wakeSleep;
    }

    public int getSleepDuration() {
        return sleepDuration;
    }

    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
