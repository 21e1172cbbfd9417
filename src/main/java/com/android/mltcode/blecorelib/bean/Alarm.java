/*
 * Plain holder of one alarm; BandD3Pack.writeAlarm sends type, opened, hour, munite and repeat as
 * five bytes, and the 0x0F frame adds vibrationTime and the content label.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.ClockMode;
import com.android.mltcode.blecorelib.mode.SwithMode;

/**
 * An alarm of the band; ClockEditActivity builds it, setClock sends it, 0x03/0x0F replies return it.
 */
public class Alarm {
    /**
     * Sent as its enum ordinal; a null type goes out as 0.
     */
    private ClockMode type;
    private SwithMode opened;
    private int hour;
    /**
     * Sent cast to one byte.
     */
    private int munite;
    private int repeat;
    /**
     * Only the 0x0F frame carries this, as one byte.
     */
    private int vibrationTime;
    /**
     * In the 0x0F frame this is GBK bytes after a one-byte length; null sends an empty label.
     */
    private String content;

    public ClockMode getType() {
        return type;
    }

    public void setType(ClockMode type) {
        this.type = type;
    }

    public SwithMode getOpened() {
        return opened;
    }

    public void setOpened(SwithMode opened) {
        this.opened = opened;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMunite() {
        return munite;
    }

    public void setMunite(int munite) {
        this.munite = munite;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getVibrationTime() {
        return vibrationTime;
    }

    public void setVibrationTime(int vibrationTime) {
        this.vibrationTime = vibrationTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
