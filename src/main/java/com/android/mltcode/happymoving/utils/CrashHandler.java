/*
 * A single shared instance is installed by init as the default handler for every thread. The
 * Android application context and the handler that was in place before both live in fields that
 * init sets. The file is opened without append, so each crash replaces the previous record.
 */
package com.android.mltcode.happymoving.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes an uncaught exception's stack trace to crash.log in the app's files, then hands it on
 * to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context lives as long as the process, so keeping it does not hold on to
        // the caller's activity.
        this.context = context.getApplicationContext();
        // Read before the replacement below; reading it afterwards would return this instance, and
        // handing the exception on would call itself forever.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log")))) {
            writer.println(new Date() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            // A failed write is only printed; the exception is still handed on below.
            e.printStackTrace();
        }
        // Null when no handler was set before init; the exception then stops here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
