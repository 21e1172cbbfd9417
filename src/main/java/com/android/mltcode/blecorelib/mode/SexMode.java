package com.android.mltcode.blecorelib.mode;

/**
 * Sent as its ordinal; the band answers 0 for male.
 */
public enum SexMode {
    MALE, FEMALE
}
