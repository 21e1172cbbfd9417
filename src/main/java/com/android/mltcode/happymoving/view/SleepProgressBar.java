/*
 * Copies the segments given to setData and draws each one as a rectangle across the width. The
 * span from the first segment's start to the last one's end is scaled to fill the view. Each
 * segment is placed by its minutes after the first start and sized by its own length. The height
 * and colour of each rectangle come from its mode.
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.android.mltcode.happymoving.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep stages of one night as a bar from the first segment's start to the last one's end
 * (minutes of the day, across midnight). Deep sleep is drawn full height, light sleep two thirds,
 * awake one third, each in its own colour.
 */
public class SleepProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds its own list, so later changes to the caller's list don't alter the drawing until
     * setData is called again.
     */
    private final List<Sleep> sleeps = new ArrayList<>();

    public SleepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<Sleep> list) {
        sleeps.clear();
        if (list != null) {
            sleeps.addAll(list);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sleeps.isEmpty()) {
            return;
        }
        int start = sleeps.get(0).getStartTimestamps();
        int total = minutesFrom(start, sleeps.get(sleeps.size() - 1).getEndTimestamps());
        // A zero span, such as the first start equal to the last end, would divide by zero in the
        // next step.
        if (total == 0) {
            return;
        }
        float perMinute = getWidth() / (float) total;
        for (Sleep sleep : sleeps) {
            float left = minutesFrom(start, sleep.getStartTimestamps()) * perMinute;
            float right = left + minutesFrom(sleep.getStartTimestamps(), sleep.getEndTimestamps()) * perMinute;
            float height;
            if (sleep.getMode() == SleepMode.DEEP) {
                paint.setColor(getResources().getColor(R.color.widgets_sleep_deep));
                height = getHeight();
            } else if (sleep.getMode() == SleepMode.LIGHT) {
                paint.setColor(getResources().getColor(R.color.widgets_sleep_light));
                height = getHeight() * 2 / 3f;
            } else {
                paint.setColor(getResources().getColor(R.color.widgets_sleep_awake));
                height = getHeight() / 3f;
            }
            canvas.drawRect(left, getHeight() - height, right, getHeight(), paint);
        }
    }

    private static int minutesFrom(int from, int to) {
        // Adding 1440 before the modulo keeps the result in 0-1439 when the end falls after
        // midnight. From 1380 (23:00) to 420 (07:00) the result is (420 - 1380 + 1440) % 1440 =
        // 480.
        return (to - from + 1440) % 1440;
    }
}
