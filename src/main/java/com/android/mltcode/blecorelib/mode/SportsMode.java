package com.android.mltcode.blecorelib.mode;

/**
 * Sport kind; the ordinal indexes the app's sport names and icons (walk, run, biking, climbing).
 */
public enum SportsMode {
    WALK, RUN, RIDING, CLIMB
}
