package com.android.mltcode.blecorelib.mode;

/**
 * Incoming call action; the ordinal is the wire value.
 */
public enum CallStatusMode {
    HANGUP, ANSWER
}
