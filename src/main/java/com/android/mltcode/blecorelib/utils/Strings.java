/*
 * Treats null and a zero-length string alike as empty.
 */
package com.android.mltcode.blecorelib.utils;

/**
 * 字符串工具.
 */
public final class Strings {
    private Strings() {}

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
