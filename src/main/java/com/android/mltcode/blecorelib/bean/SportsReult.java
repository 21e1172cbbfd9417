/*
 * Plain holder of one finished session's summary: start and end, mode, duration, steps, distance,
 * calories, sport time, speed, pace, cadence, stride and heart rate values; toString prints only
 * some of them.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SportsMode;

/**
 * Result of one sport session (0x2E); times in ms.
 */
public class SportsReult {
    /**
     * Milliseconds, hence a long; endTime minus startTime is the span, e.g. 1800000 for half an
     * hour.
     */
    private long startTime;
    private long endTime;
    private SportsMode sportsState;
    private int duration;
    private int step;
    private int distance;
    private int calorie;
    private int sportsTime;
    /**
     * The only fractional field; pace, stepFrequency and stride are shorts, so each holds at most
     * 32767.
     */
    private float speed;
    private short pace;
    private short stepFrequency;
    private short stride;
    private int maxHeart;
    private int avgHeart;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public SportsMode getSportsState() {
        return sportsState;
    }

    public void setSportsState(SportsMode sportsState) {
        this.sportsState = sportsState;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getSportsTime() {
        return sportsTime;
    }

    public void setSportsTime(int sportsTime) {
        this.sportsTime = sportsTime;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public short getPace() {
        return pace;
    }

    public void setPace(short pace) {
        this.pace = pace;
    }

    public short getStepFrequency() {
        return stepFrequency;
    }

    public void setStepFrequency(short stepFrequency) {
        this.stepFrequency = stepFrequency;
    }

    public short getStride() {
        return stride;
    }

    public void setStride(short stride) {
        this.stride = stride;
    }

    public int getMaxHeart() {
        return maxHeart;
    }

    public void setMaxHeart(int maxHeart) {
        this.maxHeart = maxHeart;
    }

    public int getAvgHeart() {
        return avgHeart;
    }

    public void setAvgHeart(int avgHeart) {
        this.avgHeart = avgHeart;
    }

    /**
     * Leaves out duration, sportsTime, speed, pace, stepFrequency, stride and both heart values,
     * so two results can print the same and still differ.
     */
    @Override
    public String toString() {
        return "SportsReult{start=" + startTime + ", end=" + endTime + ", mode=" + sportsState
                + ", step=" + step + ", distance=" + distance + ", calorie=" + calorie + "}";
    }
}
