package com.android.mltcode.happymoving.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Base of the home tiles' detail screens: one day at a time ("yyyy-MM-dd", as the band's rows are
 * stored), starting today, with the previous and next day (layout_day_bar). A screen given an
 * update action reloads the day when MainActivity broadcasts it after storing new readings.
 */
public abstract class DayDetailActivity extends BaseActivity implements View.OnClickListener {
    private final Calendar day = Calendar.getInstance();
    private BroadcastReceiver updateReceiver;

    protected void initDayBar(int titleRes, String updateAction) {
        initTitleBar(titleRes);
        findViewById(R.id.prev_day_tv).setOnClickListener(this);
        findViewById(R.id.next_day_tv).setOnClickListener(this);
        if (updateAction != null) {
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    showDay();
                }
            };
            IntentFilter filter = new IntentFilter(updateAction);
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(updateReceiver, filter);
            }
        }
        showDay();
    }

    @Override
    public void onClick(View v) {
        day.add(Calendar.DAY_OF_MONTH, v.getId() == R.id.prev_day_tv ? -1 : 1);
        showDay();
    }

    private void showDay() {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        ((TextView) findViewById(R.id.date_tv)).setText(date);
        // No day after today.
        findViewById(R.id.next_day_tv).setEnabled(!date.equals(DateUtils.getTodayYMD()));
        loadDay(date);
    }

    /** Shows the rows stored for date ("yyyy-MM-dd"). */
    protected abstract void loadDay(String date);

    /** A minute of the day as "HH:mm". */
    protected static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    @Override
    protected void onDestroy() {
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }
}
