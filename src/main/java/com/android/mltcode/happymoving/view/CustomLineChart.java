/*
 * When a drag has moved more sideways than up and down, the chart asks its parent to stop
 * intercepting touches. This keeps the horizontal drag inside the chart when it sits in a
 * scrolling container, and the event is then handled by LineChart as usual.
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;

public class CustomLineChart extends LineChart {
    /**
     * Sums of absolute x and y movement since ACTION_DOWN, plus the last position. These are reset
     * on each finger-down.
     */
    private float xDistance, yDistance, xLast, yLast;

    public CustomLineChart(Context context) {
        super(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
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
                // Once set, the parent's disallow request holds for the rest of the gesture. Later
                // vertical movement does not undo it.
                if (xDistance > yDistance) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
