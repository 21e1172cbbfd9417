package com.android.mltcode.blecorelib.mode;

/**
 * Sync state reported by the band (0x21).
 */
public enum SyncStatusMode {
    START, FINISH
}
