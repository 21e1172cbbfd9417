/*
 * Shows the day's sleep from the first SleepRowItem stored for that date: total time, stage
 * minutes, start and end as clock times, and the stage list parsed from the row's JSON detail for
 * the bar. DayDetailActivity calls loadDay for each shown day. This screen passes no update
 * action, so no broadcast reloads it.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.SleepRowItem;
import com.android.mltcode.happymoving.view.SleepProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * A night's sleep (SleepRowItem of the day): its length, the deep, light and awake minutes, from
 * when to when, and its stages drawn by SleepProgressBar.
 */
public class SleepActivity extends DayDetailActivity {
    private TextView tvTotal, tvStages, tvSpan;
    private SleepProgressBar sleepBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        tvTotal = (TextView) findViewById(R.id.sleep_total_tv);
        tvStages = (TextView) findViewById(R.id.sleep_stages_tv);
        tvSpan = (TextView) findViewById(R.id.sleep_span_tv);
        sleepBar = (SleepProgressBar) findViewById(R.id.sleep_bar);
        initDayBar(R.string.main_sleep, null);
    }

    @Override
    protected void loadDay(String date) {
        List<SleepRowItem> sleeps = DataSupport.where("date=?", date).find(SleepRowItem.class);
        // With no row, every field is blanked and the bar gets null, so the previous day's values
        // don't linger.
        if (sleeps.isEmpty()) {
            tvTotal.setText("--");
            tvStages.setText("");
            tvSpan.setText("");
            sleepBar.setData(null);
            return;
        }
        SleepRowItem sleep = sleeps.get(0);
        // The duration in minutes splits into hours and minutes: 455 gives "07" and "35" before
        // the unit strings.
        tvTotal.setText(String.format("%02d %s %02d %s", sleep.getSleepDuration() / 60, getString(R.string.hour),
                sleep.getSleepDuration() % 60, getString(R.string.minite)));
        tvStages.setText(getString(R.string.sleep_stages, sleep.getDeepSleep(), sleep.getLightSleep(), sleep.getWakeSleep()));
        tvSpan.setText(hhmm(sleep.getStartTime()) + " - " + hhmm(sleep.getEndTime()));
        // detail holds the stages as a JSON array of Sleep. The TypeToken keeps the list's element
        // type so Gson can parse it.
        List<Sleep> stages = new Gson().fromJson(sleep.getDetail(), new TypeToken<List<Sleep>>() {
        }.getType());
        sleepBar.setData(stages);
    }
}
