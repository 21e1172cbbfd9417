/*
 * Wraps the platform month calendar so that a picked day reaches an OnDateSelectedListener with a
 * 1-based month instead of the platform's 0-based one.
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A month calendar to pick a day; the listener gets the month as 1-12.
 */
public class CalendarView extends android.widget.CalendarView {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final OnDateSelectedListener listener) {
        setOnDateChangeListener(new OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
                // The platform passes the month as 0-11, so January arrives as 0 and leaves as 1,
                // while the year and day pass through unchanged.
                listener.onDateSelected(year, month + 1, dayOfMonth);
            }
        });
    }
}
