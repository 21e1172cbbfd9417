package com.android.mltcode.blecorelib.mode;

/**
 * Alarm type; the ordinal is the wire value.
 */
public enum ClockMode {
    GENERAL
}
