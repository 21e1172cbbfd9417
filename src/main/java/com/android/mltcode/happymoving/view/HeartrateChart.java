/*
 * Draws a daily heart-rate chart on a Canvas, with no library. onDraw draws a baseline, dashed
 * guide lines with y labels, hour labels along the bottom, and then one vertical min–max bar per
 * DataItem. All steps share one lazily created Paint, so each step sets its own color, stroke and
 * text size before drawing.
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.android.mltcode.happymoving.R;

import java.util.ArrayList;
import java.util.List;

public class HeartrateChart extends View {
    private final String TAG = HeartrateChart.class.getName();
    private Paint linePaint, paint;
    private int selectedColor;
    /**
     * Number of x slots, one per hour. The x labels and the data positions both divide the width
     * by this.
     */
    private float maxXValue = 25;
    private float maxYValue = 250;
    /**
     * textHeight is replaced by 10dp in the constructor. It sets the label size and the space kept
     * at the bottom. textWidth is the left margin kept for the y labels.
     */
    private float textHeight = 20, textWidth = 40;
    private float lineHeight = 2;
    private int margin = 5;
    private List<DataItem> drawItems = new ArrayList<>();

    public HeartrateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A color that resolves to 0 (fully transparent) falls back to the buttons color.
        selectedColor = getResources().getColor(R.color.color_chart_selected);
        if (selectedColor == 0) {
            selectedColor = getResources().getColor(R.color.color_buttons);
        }
        textHeight = dpToPx(10);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Copies the elements into the view's own list, so later changes to the caller's list do not
     * show. It then schedules a redraw.
     */
    public void setData(List<DataItem> list) {
        this.drawItems.clear();
        this.drawItems.addAll(list);
        invalidate();
    }

    /**
     * Does not invalidate, so the new maximum shows on the next draw.
     */
    public void setMaxYValue(int maxY) {
        maxYValue = maxY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(paint == null) {
            paint = new Paint();
        }
        drawLine(canvas);
        drawXLabels(canvas);
        drawData(canvas);
    }

    private void drawLine(Canvas canvas) {
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawLine(textWidth, getHeight()-textHeight-lineHeight, getWidth(), getHeight()-textHeight, paint);
        float lineEndY = getHeight()-textHeight-lineHeight;
        // Pixels per heart-rate unit above the baseline. For example, a 500px plot area with a
        // maximum of 250 gives 2px per unit.
        float everyValueHeight = lineEndY/maxYValue;
        // Guide lines are drawn at 50, then every 100, up to maxYValue. With 250 they fall at 50,
        // 150 and 250.
        int labelYIndex = 50;
        while (labelYIndex<=maxYValue) {
            float lineY = lineEndY - labelYIndex*everyValueHeight;
            drawHorizontalLine(canvas, labelYIndex, lineY);
            labelYIndex = labelYIndex+100;
        }
    }

    /**
     * Draws a dashed line (8px on, 8px off) from the left margin to the right edge. The label goes
     * at x 0 with its baseline one text height below the line, so the text sits under the line.
     */
    public void drawHorizontalLine(Canvas canvas, int labelY ,float lineY) {
        if(linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(getResources().getColor(R.color.color_chart));
            linePaint.setStrokeWidth(2);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setAntiAlias(true);
        }
        paint.setColor(getResources().getColor(R.color.color_chart));

        Path guidePath = new Path();
        guidePath.moveTo(textWidth,lineY);
        guidePath.lineTo(getWidth(),lineY);

        PathEffect effects = new DashPathEffect(new float[]{8,8,8,8}, 1);
        linePaint.setPathEffect(effects);
        canvas.drawPath(guidePath, linePaint);

        paint.setStrokeWidth(0);
        paint.setTextSize(textHeight);
        paint.setColor(Color.BLACK);
        canvas.drawText(String.valueOf(labelY),0,lineY+textHeight,paint);
    }

    private void drawXLabels(Canvas canvas) {
        float canvasWidth = getWidth();
        float canvasHeight = getHeight();
        float basePointX = canvasWidth-textWidth;
        float everyValueWidth = basePointX/maxXValue;// 每个值所占宽度
        paint.setTextSize(textHeight);
        paint.setStrokeWidth(0);
        paint.setColor(Color.BLACK);

        // A label is drawn every third hour. With maxXValue 25 these are 00:00 through 24:00. The
        // label at hour 24 equals maxXValue-1, so it is right-aligned to the edge using its
        // measured width.
        for (int i = 0; i < maxXValue; i = i+3) {
            String labelXValue = String.format("%02d:%02d",i,0);
            float labelX = i*everyValueWidth+textHeight;
            if (i == maxXValue-1) {
                Rect textRect = new Rect();
                paint.getTextBounds(labelXValue,0,labelXValue.length(),textRect);
                labelX = canvasWidth-textRect.width();
            }
            canvas.drawText(labelXValue,labelX,canvasHeight, paint);
        }

    }

    private void drawData(Canvas canvas) {
        float drawWidth = getWidth()-textWidth;
        float drawHeight = getHeight()-textHeight-lineHeight;
        float everyToX = drawWidth/maxXValue;//每个X轴所占的宽度
        float everyToY = drawHeight/maxYValue;
        paint.setColor(getResources().getColor(R.color.color_chart_heart));
        for (DataItem item: drawItems) {
            // Each hour's bar is placed its slot width times the hour from the left margin, plus
            // 2.5px.
            float x = textWidth+item.hour*everyToX+2.5f;
            float yMaxV = drawHeight - item.maxValue*everyToY;
            float yMinV = drawHeight - item.minValue*everyToY;
            //draw point
            canvas.drawCircle(x,yMaxV,5,paint);
            canvas.drawCircle(x,yMinV,5,paint);

            //draw line
            Path linePath = new Path();
            linePath.moveTo(x,yMaxV);
            linePath.lineTo(x,yMinV);
            canvas.drawPath(linePath,paint);
        }
    }

    /**
     * One bar on the chart: hour picks the x slot, and maxValue and minValue are the bar's ends,
     * each marked with a radius-5 dot.
     */
    public static class DataItem {
        public int hour;
        public int maxValue;
        public int minValue;
    }

}
