/*
 * A ruler that follows horizontal drags. A fractional position moves opposite to the finger at one
 * unit per spacing pixels, and its rounded value goes to scrollToScale, which clamps, notifies and
 * redraws. On release, position snaps to the settled whole value. onDraw places the ticks around
 * position, so that value sits under the centre mark.
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.mltcode.happymoving.R;

/**
 * A ruler dragged sideways under a fixed centre mark; the value under the mark is the scale.
 * Every tenth tick is long and labelled.
 */
public class HorizontalScaleScrollView extends BaseScaleView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float spacing;
    /**
     * position is fractional and stays between mMin and mMax during a drag. lastX is the finger's
     * x at the previous event.
     */
    private float position, lastX;

    public HorizontalScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        spacing = 8 * density;
        paint.setStrokeWidth(density);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        position = mValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Stops parents such as a scrolling list from taking over the gesture while the
                // ruler is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // With density 1 the spacing is 8 px, so a 16 px drag to the right lowers position
                // by 2 and the higher numbers slide in from the right.
                position = Math.max(mMin, Math.min(mMax, position - (event.getX() - lastX) / spacing));
                lastX = event.getX();
                scrollToScale(Math.round(position));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                position = mValue;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f, height = getHeight();
        paint.setColor(getResources().getColor(R.color.widgets_text));
        // Only ticks within half a width of the centre are drawn, limited to the range. With width
        // 160, spacing 8 and position 50, the ticks drawn are 40 to 60.
        int first = Math.max(mMin, (int) Math.floor(position - centre / spacing));
        int last = Math.min(mMax, (int) Math.ceil(position + centre / spacing));
        for (int i = first; i <= last; i++) {
            float x = centre + (i - position) * spacing;
            float tick = i % 10 == 0 ? height / 2 : (i % 5 == 0 ? height / 3 : height / 5);
            canvas.drawLine(x, 0, x, tick, paint);
            if (i % 10 == 0) {
                canvas.drawText(String.valueOf(i), x, height - paint.descent(), paint);
            }
        }
        paint.setColor(getResources().getColor(R.color.color_theme));
        canvas.drawRect(centre - paint.getStrokeWidth() * 1.5f, 0, centre + paint.getStrokeWidth() * 1.5f, height / 2, paint);
    }
}
