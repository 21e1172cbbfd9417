package com.android.mltcode.happymoving.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull down to refresh. The owner calls refreshFinish when its refresh ends, and also when none
 * was running.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param result 0 when the refresh succeeded, 1 when it failed; either way the spinner stops.
     */
    public void refreshFinish(int result) {
        setRefreshing(false);
    }
}
