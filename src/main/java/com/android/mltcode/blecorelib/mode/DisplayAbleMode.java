package com.android.mltcode.blecorelib.mode;

/**
 * Ordinal is the enable bit: DISABLE 0, ENABLE 1.
 */
public enum DisplayAbleMode {
    DISABLE, ENABLE
}
