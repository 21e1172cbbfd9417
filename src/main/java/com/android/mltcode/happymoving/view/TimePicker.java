/*
 * Inflates a layout with two LoopView wheels and fills them with the zero-padded labels "00"-"23"
 * and "00"-"59". Hours and minutes map to wheel positions directly, which works because position n
 * holds the label for n.
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.mltcode.happymoving.R;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;

/**
 * Hour (00-23) and minute (00-59) wheels; the values are the wheel positions.
 */
public class TimePicker extends LinearLayout {
    private LoopView hourView, minuteView;

    public TimePicker(Context context) {
        super(context);
        init(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, so the wheels exist before any setter or getter is called.
     */
    private void init(Context context) {
        inflate(context, R.layout.layout_timepicker, this);
        hourView = (LoopView) findViewById(R.id.hour_view);
        minuteView = (LoopView) findViewById(R.id.minute_view);
        hourView.setItems(numbers(24));
        minuteView.setItems(numbers(60));
    }

    /**
     * Builds count labels for positions 0 to count-1.
     */
    private static ArrayList<String> numbers(int count) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // "%02d" pads single digits, so 7 becomes "07".
            list.add(String.format("%02d", i));
        }
        return list;
    }

    public void setHour(int hour) {
        hourView.setCurrentPosition(hour);
    }

    public void setMinute(int minute) {
        minuteView.setCurrentPosition(minute);
    }

    public int getHour() {
        return hourView.getSelectedItem();
    }

    public int getMinute() {
        return minuteView.getSelectedItem();
    }
}
