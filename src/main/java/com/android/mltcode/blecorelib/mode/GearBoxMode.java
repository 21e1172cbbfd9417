package com.android.mltcode.blecorelib.mode;

/**
 * Gear box state; the ordinal is the wire value.
 */
public enum GearBoxMode {
    CLOSE, OPEN
}
