package com.android.mltcode.blecorelib.mode;

/**
 * Camera state sent to the band; the ordinal is the wire value.
 */
public enum TakePhotoMode {
    EXIT, ENTER
}
