package com.android.mltcode.blecorelib.mode;

/**
 * Sport state; the ordinal is the wire value.
 */
public enum SportsState {
    START, STOP, PAUSE
}
