package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SleepMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A night's sleep (0x23): its segments in order, with the minutes spent in each state.
 */
public class SleepBean {
    private String date;
    private List<Sleep> sleepList = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void addSleep(Sleep sleep) {
        sleepList.add(sleep);
    }

    public List<Sleep> getSleepList() {
        return sleepList;
    }

    public int getDeepSleepTime() {
        return getTime(SleepMode.DEEP);
    }

    public int getLightSleepTime() {
        return getTime(SleepMode.LIGHT);
    }

    public int getWakeupTime() {
        return getTime(SleepMode.AWAKE);
    }

    /**
     * Start of the first segment, in minutes of the day; 0 without segments.
     */
    public int getsTime() {
        return sleepList.isEmpty() ? 0 : sleepList.get(0).getStartTimestamps();
    }

    /**
     * End of the last segment, in minutes of the day; 0 without segments.
     */
    public int geteTime() {
        return sleepList.isEmpty() ? 0 : sleepList.get(sleepList.size() - 1).getEndTimestamps();
    }

    /**
     * Minutes in the given state. A segment that ends before it starts runs past midnight.
     */
    private int getTime(SleepMode mode) {
        int minutes = 0;
        for (Sleep sleep : sleepList) {
            if (sleep.getMode() == mode) {
                minutes += (sleep.getEndTimestamps() - sleep.getStartTimestamps() + 24 * 60) % (24 * 60);
            }
        }
        return minutes;
    }
}
