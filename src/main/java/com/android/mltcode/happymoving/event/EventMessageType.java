package com.android.mltcode.happymoving.event;

/**
 * How an upload started by a pull-to-refresh ended.
 */
public enum EventMessageType {
    REFRESH_FINISH, REFRESH_FAIL
}
