/*
 * Wraps Logcat. Each level echoes to Logcat only when init turned debug on, and always passes a
 * tagged line to FileUtils for the shared "log" file, which FileUtils drops unless writing was
 * enabled. init should run first, since it also sets the log directory.
 */
package com.android.mltcode.blecorelib.utils;

import android.content.Context;
import android.util.Log;

/**
 * 用于Log封装
 */
public class DebugLogger {

    private static final String LOG = "log";
    private static boolean isDebug;

    public static void init(Context context, boolean isDebug, boolean isWrite) {
        DebugLogger.isDebug = isDebug;
        FileUtils.init(context, isWrite);
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, msg);
        FileUtils.LogWirte(LOG, "d  +" + tag + " :" + msg);
    }

    public static void wtf(String tag, String msg) {
        if (isDebug)
            Log.wtf(tag, msg);
        FileUtils.LogWirte(LOG, "d  +" + tag + " :" + msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, msg);
        FileUtils.LogWirte(LOG, "d  +" + tag + " :" + msg);
    }

    public static void i(String tag, String msg) {
        // Goes to Logcat at debug level, while the file line is marked "i"; v and wtf lines are
        // marked "d" in the file.
        if (isDebug)
            Log.d(tag, msg);
        FileUtils.LogWirte(LOG, "i  +" + tag + " :" + msg);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, Throwable th) {
        e(tag, null, th);
    }

    public static void e(String tag, String msg, Throwable th) {
        if (isDebug) {
            if (th == null)
                Log.e(tag, msg);
            else
                Log.e(tag, msg, th);
        }
        // The throwable reaches Logcat only; the file gets just the message, so e(tag, th) writes
        // "null" as its text.
        FileUtils.LogWirte(LOG, "e  +" + tag + " :" + msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug)
            Log.w(tag, msg);
        FileUtils.LogWirte(LOG, "w  +" + tag + " :" + msg);
    }

}
