/*
 * Stores a band alarm as plain ints in LitePal. initClock copies hour, minute and repeat from an
 * Alarm and reduces its opened and type enums to ordinals, so reordering either enum changes what
 * saved rows mean.
 */
package com.android.mltcode.happymoving.database;

import com.android.mltcode.blecorelib.bean.Alarm;

import org.litepal.crud.DataSupport;

/**
 * One alarm of the band; opened is a SwithMode ordinal, type a ClockMode ordinal, repeat a
 * weekday mask (bit 0 Monday ... bit 6 Sunday).
 */
public class ClockRowItem extends DataSupport {
    private int id;
    private int hour;
    private int minute;
    private int opened;
    private int repeat;
    private int type;

    public int getId() {
        return id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getOpened() {
        return opened;
    }

    public void setOpened(int opened) {
        this.opened = opened;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getType() {
        return type;
    }

    public void initClock(Alarm alarm) {
        hour = alarm.getHour();
        minute = alarm.getMunite();
        // Ordinals are stored rather than names, and the getters return these raw ints.
        opened = alarm.getOpened().ordinal();
        repeat = alarm.getRepeat();
        type = alarm.getType().ordinal();
    }
}
