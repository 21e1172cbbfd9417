/*
 * For each day DayDetailActivity selects, shows the first StepRowItem's step total and one list
 * row per SportsRowItem of that date, newest first. No update broadcast is registered, so new data
 * appears on the next day change.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.SportsRowItem;
import com.android.mltcode.happymoving.database.StepRowItem;
import com.android.mltcode.happymoving.utils.ContextUtil;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps of a day: the day's total (StepRowItem) and the band's records of it (SportsRowItem).
 */
public class StepActivity extends DayDetailActivity {
    private TextView tvSummary;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_list);
        tvSummary = (TextView) findViewById(R.id.summary_tv);
        adapter = new ArrayAdapter<>(this, R.layout.item_textview_left);
        ((ListView) findViewById(R.id.list_lv)).setAdapter(adapter);
        initDayBar(R.string.main_steps, null);
    }

    @Override
    protected void loadDay(String date) {
        List<StepRowItem> steps = DataSupport.where("date=?", date).find(StepRowItem.class);
        // No row shows "--"; when there are several rows, only the first is used.
        tvSummary.setText(steps.isEmpty() ? "--" : getString(R.string.step_total, steps.get(0).getStep()));
        List<String> rows = new ArrayList<>();
        for (SportsRowItem item : DataSupport.order("timestamps desc").where("date=?", date).find(SportsRowItem.class)) {
            // timestamps is treated as a minute of the day for hhmm. calorie is divided by 1000 in
            // integer arithmetic, so 2500 shows as 2.
            rows.add(getString(R.string.step_record, hhmm(item.getTimestamps()), item.getStep(),
                    ContextUtil.getDistanceString(item.getDistance()), item.getCalorie() / 1000));
        }
        // Clearing before adding keeps the list to the shown day only.
        adapter.clear();
        adapter.addAll(rows);
    }
}
