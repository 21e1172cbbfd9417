package com.android.mltcode.blecorelib.mode;

/**
 * Bind result; the band's state byte is the ordinal, 0 is success.
 */
public enum ResultMode {
    SUCCESS, FAIL, WAIT
}
