package com.android.mltcode.blecorelib.mode;

/**
 * Ordinal is the sync type sent to the band; ALL goes out as 255.
 */
public enum SyncDataMode {
    ALL, CLOSE, HEARTRATE, BLOODPRESSURE, BLOODOXYGEN
}
