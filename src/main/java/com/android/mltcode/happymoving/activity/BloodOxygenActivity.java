/*
 * Lists one day's blood oxygen readings from the local database as text rows. loadDay, overridden
 * from DayDetailActivity, rebuilds the list for the given date, and its newest reading becomes the
 * summary.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.BloodORowItem;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * Blood oxygen readings of a day (BloodORowItem), the newest on top; reloads when MainActivity
 * has stored new ones.
 */
public class BloodOxygenActivity extends DayDetailActivity {
    private TextView tvSummary;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_list);
        tvSummary = (TextView) findViewById(R.id.summary_tv);
        adapter = new ArrayAdapter<>(this, R.layout.item_textview_left);
        ((ListView) findViewById(R.id.list_lv)).setAdapter(adapter);
        initDayBar(R.string.main_blood_o, "com.android.mltcode.ACTION_UPDATE_BLOODOXYGEN");
    }

    @Override
    protected void loadDay(String date) {
        // Sorted by timestamps descending, so the first row and the summary are the newest
        // reading; an empty day leaves the list empty and shows --%.
        List<BloodORowItem> items = DataSupport.order("timestamps desc").where("date=?", date).find(BloodORowItem.class);
        // Cleared before refilling so rows from a previous day or load do not remain.
        adapter.clear();
        for (BloodORowItem item : items) {
            adapter.add(getString(R.string.blood_o_record, hhmm(item.getTimestamps()), item.getValue()));
        }
        tvSummary.setText(items.isEmpty() ? "--%" : String.format("%d", items.get(0).getValue()) + "% Hb");
    }
}
