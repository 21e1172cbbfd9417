package com.android.mltcode.blecorelib.mode;

/**
 * Reset kind; the ordinal is the wire value.
 */
public enum ResetMode {
    FACTORY
}
