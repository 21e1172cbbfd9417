package com.android.mltcode.blecorelib.mode;

/**
 * Pages of the band's display list; ordinal + 1 is the page code, the ordinal the enable bit.
 */
public enum DisplayMode {
    TIME, STEP, DISTANCE, CALORIE, HEARTRATE, SLEEP, BLOODPRESSURE, BLOODOXYGEN, MESSAGE, FIND,
    SETTING, SPORTS, WEATHER, ALARM, STOPWATCH, MUSIC
}
