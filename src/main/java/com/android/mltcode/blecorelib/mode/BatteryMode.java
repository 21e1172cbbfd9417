package com.android.mltcode.blecorelib.mode;

/**
 * Battery state reported with the percent (0x27).
 */
public enum BatteryMode {
    NORMAL, CHARGING, LOW
}
