package com.android.mltcode.blecorelib.mode;

/**
 * Items of the time page; the ordinal is the item's bit.
 */
public enum TimeStyleMode {
    TIME, BLUETOOTH, BATTERY, DATE, WEEK, STEP, HEARTRATE
}
