/*
 * A ListView that measures itself tall enough to show every row instead of scrolling, for use
 * inside another scrolling container.
 */
package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FullListview extends ListView {
    public FullListview(Context context) {
        super(context);

    }

    public FullListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because MeasureSpec keeps the mode in the top two bits.
        // AT_MOST with a huge bound lets ListView measure all rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
