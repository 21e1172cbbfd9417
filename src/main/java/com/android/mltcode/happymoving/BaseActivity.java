/*
 * Shared base for the app's screens. onCreate records the screen in ActivityCollector and
 * registers a receiver that finishes it when the finish-all broadcast arrives; onDestroy undoes
 * both, so subclasses must call through to super in each. The title-bar helpers expect a layout
 * holding title_text_tv and title_back_tv, and setStatusBarHeight expects the content view to be
 * set already.
 */
package com.android.mltcode.happymoving;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.mltcode.happymoving.utils.ActivityCollector;

/**
 * Base of the app's screens: keeps the open screens in ActivityCollector, closes on the
 * "finish all" broadcast, and fills the shared title bar (layout_title_bar).
 */
public class BaseActivity extends Activity {
    public static final String ACTION_FINISH_ALL_ACTIVITY = "ferace_action_finish_all_activity";
    protected Activity mContext;
    /**
     * Built per instance from the runtime class, so each subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityCollector.addActivity(this);
        IntentFilter filter = new IntentFilter(ACTION_FINISH_ALL_ACTIVITY);
        // From API 33 a receiver must be declared exported or not; not exported limits it to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    /** Lays the screen under a translucent status bar, its content kept below the bar. */
    protected void setStatusBarHeight() {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Looks up the platform's status bar height dimension; when it is missing the height is 0
        // and the padding stays as it was.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // Adds to the existing top padding, so each call pushes the content down again; call it
        // once per screen.
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + height,
                content.getPaddingRight(), content.getPaddingBottom());
    }

    protected void initTitleBar(int titleRes) {
        initTitleBar(getString(titleRes));
    }

    protected void initTitleBar(String title) {
        // The default back button just closes this screen.
        initTitleBar(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Sets the title; the back button runs backListener. */
    protected void initTitleBar(String title, View.OnClickListener backListener) {
        ((TextView) findViewById(R.id.title_text_tv)).setText(title);
        findViewById(R.id.title_back_tv).setOnClickListener(backListener);
    }
}
