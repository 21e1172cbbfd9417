/*
 * Keeps the chart from taking over a touch gesture from its children once the drag has been more
 * horizontal than vertical. Movement is summed from the finger-down point for as long as the
 * gesture lasts.
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarChart;

public class CustomBarChart  extends BarChart {
    /**
     * Sums of absolute x and y movement since the last ACTION_DOWN, plus the last position seen.
     * For example, moves of (10,2) then (5,4) give xDistance 15 and yDistance 6.
     */
    private float xDistance, yDistance, xLast, yLast;

    public CustomBarChart(Context context) {
        super(context);
    }

    public CustomBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // 手指按下
            case MotionEvent.ACTION_DOWN:
                yDistance = 0;
                xDistance = 0;
                xLast = event.getX();
                yLast = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float curY = event.getY();
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // When the sideways travel is larger, the chart does not intercept, and the touch
                // goes on to its children. Otherwise the decision is left to BarChart.
                if (xDistance > yDistance) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

}
