/*
 * One entry of a sleep chart, with its totals, its wake, light and deep sleep amounts, a label and
 * a selection flag.
 */
package com.android.mltcode.happymoving.entity;

public class SleepChartBean {

    public int daySleep;
    public String label;
    public int inSleepTime;
    public int outSleepTime;
    public boolean checked;
    public int wakeSleep;//清醒
    public int lightSleep;//浅睡
    public int deepSleep;//深睡
}
