package com.android.mltcode.blecorelib.mode;

/**
 * States of a file transfer to the band (firmware, UI pack or background).
 */
public enum OtaMode {
    START, PROGRESS, FINISH, REJECT, ERROR
}
