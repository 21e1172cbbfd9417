package com.android.mltcode.blecorelib.mode;

/**
 * Ordinal is the wire value: METRIC 0, IMPERIAL 1.
 */
public enum SportsUnitMode {
    METRIC, IMPERIAL
}
