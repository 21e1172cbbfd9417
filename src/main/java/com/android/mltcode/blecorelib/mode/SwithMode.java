package com.android.mltcode.blecorelib.mode;

/**
 * Ordinal is the wire value and the stored value: OFF 0, ON 1.
 */
public enum SwithMode {
    OFF, ON
}
