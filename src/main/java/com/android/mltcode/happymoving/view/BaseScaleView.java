package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.android.mltcode.happymoving.R;

/**
 * A scale of whole numbers from scale_min to scale_max that starts at scale_start. The listener
 * hears the value when it is set and on every change.
 */
public abstract class BaseScaleView extends View {

    public interface OnScrollListener {
        void onScaleScroll(int scale);
    }

    protected int mMin, mMax, mValue;
    private OnScrollListener mListener;

    public BaseScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseScaleView);
        mMin = a.getInt(R.styleable.BaseScaleView_scale_min, 0);
        mMax = a.getInt(R.styleable.BaseScaleView_scale_max, 100);
        mValue = Math.max(mMin, Math.min(mMax, a.getInt(R.styleable.BaseScaleView_scale_start, mMin)));
        a.recycle();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
        if (listener != null) {
            listener.onScaleScroll(mValue);
        }
    }

    /**
     * Moves to value (kept within the range) and tells the listener when it changed.
     */
    protected void scrollToScale(int value) {
        value = Math.max(mMin, Math.min(mMax, value));
        if (value != mValue) {
            mValue = value;
            if (mListener != null) {
                mListener.onScaleScroll(value);
            }
        }
        invalidate();
    }
}
