/*
 * Draws a track ring and, over it, a theme-coloured arc that sweeps progress/maxProgress of a full
 * turn. Each setter stores its value and asks for a redraw.
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.mltcode.happymoving.R;

/**
 * A ring that shows progress out of maxProgress (100 unless set), filled clockwise from the top.
 */
public class CircleProgressBar extends View {
    private int maxProgress = 100;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the shorter side, so 12 px on a 144 px view. The oval is
        // inset by one stroke so the thick line isn't cut off at the edges.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(getResources().getColor(R.color.widgets_track));
        canvas.drawArc(oval, 0, 360, false, paint);
        // Skips the arc for zero or negative values and avoids dividing by a zero maxProgress.
        if (maxProgress > 0 && progress > 0) {
            paint.setColor(getResources().getColor(R.color.color_theme));
            // -90 starts the arc at the top. Progress is capped at maxProgress, so 25 of 100
            // sweeps 90 degrees and 150 of 100 draws a full ring.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, maxProgress) / maxProgress, false, paint);
        }
    }
}
