package com.android.mltcode.blecorelib.mode;

/**
 * Sleep state of a sleep segment; the ordinal is the band's state byte.
 */
public enum SleepMode {
    DEEP, LIGHT, AWAKE
}
