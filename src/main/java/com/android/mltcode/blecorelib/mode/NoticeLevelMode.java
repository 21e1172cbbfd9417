package com.android.mltcode.blecorelib.mode;

/**
 * Vibration level; the ordinal is the wire value.
 */
public enum NoticeLevelMode {
    LOW, MIDDLE, HIGH
}
