package com.android.mltcode.blecorelib.mode;

/**
 * Gear change direction; the ordinal is the wire value.
 */
public enum GearBoxDirectMode {
    DOWN, UP
}
