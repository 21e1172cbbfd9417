/*
 * Serializable holder of the long-sit reminder: on/off, start and end times of day, repeat and
 * duration; getSettingLongsitBytes packs it into eight bytes.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/**
 * Long-sit reminder settings (0x04).
 */
public class Longsit implements Serializable {
    /**
     * Sent as its ordinal; null goes out as 0.
     */
    private SwithMode mode;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    /**
     * Sent as a single byte.
     */
    private int repeat;
    /**
     * The only field sent as two bytes, low byte first: 300 goes out as 0x2C, 0x01.
     */
    private int duration;

    public SwithMode getMode() {
        return mode;
    }

    public void setMode(SwithMode mode) {
        this.mode = mode;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
