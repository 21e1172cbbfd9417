package com.android.mltcode.happymoving.database;

import org.litepal.crud.DataSupport;

/**
 * One workout result the band reported; times in ms, minit in seconds.
 */
public class SportsResultItem extends DataSupport {
    private long id;
    private String sn;
    private long startTime;
    private long endTime;
    private int averageHeartRate;
    private int averagePace;
    private float averageSpeed;
    private int calorie;
    private int distance;
    private int maxHeartRate;
    private int minit;
    private int mode;
    private int sportMinit;
    private int stepNum;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(int averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public void setAveragePace(int averagePace) {
        this.averagePace = averagePace;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getMinit() {
        return minit;
    }

    public void setMinit(int minit) {
        this.minit = minit;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSportMinit(int sportMinit) {
        this.sportMinit = sportMinit;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }
}
