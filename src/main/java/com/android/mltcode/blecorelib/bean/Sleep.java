/*
 * Plain holder of one sleep segment: its day, its state, and its start and end minutes; SleepBean
 * adds segments up per state.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SleepMode;

/**
 * One sleep segment of a day; start and end are minutes of the day.
 */
public class Sleep {
    private String date;
    private SleepMode mode;
    private int startTimestamps;
    /**
     * May be smaller than the start when the segment crosses midnight; SleepBean then adds 1440,
     * so 1410 to 30 counts as 60 minutes.
     */
    private int endTimestamps;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public SleepMode getMode() {
        return mode;
    }

    public void setMode(SleepMode mode) {
        this.mode = mode;
    }

    public int getStartTimestamps() {
        return startTimestamps;
    }

    public void setStartTimestamps(int startTimestamps) {
        this.startTimestamps = startTimestamps;
    }

    public int getEndTimestamps() {
        return endTimestamps;
    }

    public void setEndTimestamps(int endTimestamps) {
        this.endTimestamps = endTimestamps;
    }
}
