/*
 * Lists one day's blood pressure readings, each row showing the time and the high and low values.
 * Each load queries BloodPRowItem rows for the date and rebuilds the adapter, and the newest
 * reading is also shown as the summary.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.BloodPRowItem;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * Blood pressure readings of a day (BloodPRowItem), the newest on top; reloads when MainActivity
 * has stored new ones.
 */
public class BloodPressureActivity extends DayDetailActivity {
    private TextView tvSummary;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_list);
        tvSummary = (TextView) findViewById(R.id.summary_tv);
        adapter = new ArrayAdapter<>(this, R.layout.item_textview_left);
        ((ListView) findViewById(R.id.list_lv)).setAdapter(adapter);
        initDayBar(R.string.main_blood_p, "com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE");
    }

    @Override
    protected void loadDay(String date) {
        // Descending timestamps put the newest reading first, which the summary uses.
        List<BloodPRowItem> items = DataSupport.order("timestamps desc").where("date=?", date).find(BloodPRowItem.class);
        // Emptied first so that each load shows only the given date's rows.
        adapter.clear();
        for (BloodPRowItem item : items) {
            adapter.add(getString(R.string.blood_p_record, hhmm(item.getTimestamps()), item.getHigh(), item.getLow()));
        }
        // The summary is high/low of that newest reading, for example 120/80 mmHg; with no
        // readings it shows --.
        tvSummary.setText(items.isEmpty() ? "--" : String.format("%d/%d mmHg", items.get(0).getHigh(), items.get(0).getLow()));
    }
}
