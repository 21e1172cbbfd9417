/*
 * Loads one day's heart-rate rows in time order and folds them into per-hour low/high buckets for
 * the chart, plus a day-wide low and high for the text. DayDetailActivity calls loadDay on start,
 * on each day change and on its update broadcast.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.HeartrateRowItem;
import com.android.mltcode.happymoving.view.HeartrateChart;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Heart rate of a day (HeartrateRowItem): the day's lowest and highest reading, and each hour's
 * lowest and highest in HeartrateChart; reloads when MainActivity has stored new readings.
 */
public class HeartRateActivity extends DayDetailActivity {
    private TextView tvRange;
    private HeartrateChart chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate);
        tvRange = (TextView) findViewById(R.id.heartrate_tv);
        chart = (HeartrateChart) findViewById(R.id.heartrate_chart);
        initDayBar(R.string.main_heartrate, "com.android.mltcode.ACTION_UPDATE_HEARTRATE");
    }

    @Override
    protected void loadDay(String date) {
        // Ascending order matters: the readings of one hour then arrive together, so a single open
        // bucket is enough and no hour is added twice.
        List<HeartrateRowItem> items = DataSupport.order("timestamps asc").where("date=?", date).find(HeartrateRowItem.class);
        List<HeartrateChart.DataItem> hours = new ArrayList<>();
        HeartrateChart.DataItem hour = null;
        int min = Integer.MAX_VALUE, max = 0;
        for (HeartrateRowItem item : items) {
            int value = item.getHeartrate();
            // timestamps / 60 gives the hour. Readings at minute 61 (70) and minute 119 (90) both
            // fall in hour 1, which gives minValue 70 and maxValue 90.
            if (hour == null || hour.hour != item.getTimestamps() / 60) {
                hour = new HeartrateChart.DataItem();
                hour.hour = item.getTimestamps() / 60;
                hour.minValue = value;
                hours.add(hour);
            }
            hour.minValue = Math.min(hour.minValue, value);
            hour.maxValue = Math.max(hour.maxValue, value);
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        chart.setData(hours);
        // With no rows, min is still Integer.MAX_VALUE, so "--" is shown instead of a range.
        tvRange.setText(items.isEmpty() ? "--" : getString(R.string.heartrate_range, min, max));
    }
}
