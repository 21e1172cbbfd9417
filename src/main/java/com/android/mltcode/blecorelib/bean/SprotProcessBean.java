/*
 * Holds the live values of a running session; every field has a setter and none has a getter, so
 * nothing outside this class can read them back.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * Live data of a running sport session (0x18).
 */
public class SprotProcessBean {
    /**
     * A long, unlike the int counters beside it.
     */
    private long timestamp;
    private int duration;
    private int distance;
    private int calorie;
    private int heartRate;
    /**
     * The only fractional value here.
     */
    private float speed;
    private int peiSpeed;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPeiSpeed(int peiSpeed) {
        this.peiSpeed = peiSpeed;
    }
}
