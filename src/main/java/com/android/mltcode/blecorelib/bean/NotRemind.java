/*
 * Serializable holder of the do-not-disturb switch and its start and end times; getNotremindBytes
 * sends the five fields as five single bytes in declaration order.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/**
 * Do-not-disturb period (0x05).
 */
public class NotRemind implements Serializable {
    /**
     * Sent as its ordinal; null goes out as 0.
     */
    private SwithMode opened;
    private int startHour;
    private int startMin;
    /**
     * Hours and minutes each travel as one byte, so only their low 8 bits reach the band.
     */
    private int endHour;
    private int endMin;

    public SwithMode getOpened() {
        return opened;
    }

    public void setOpened(SwithMode opened) {
        this.opened = opened;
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
}
