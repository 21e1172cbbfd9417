/*
 * Lists the stored general alarms, lets the user switch each one on or off or open it in
 * ClockEditActivity, and sends the bracelet its full alarm set whenever a switch changes. initData
 * runs on every onResume: it reads all ClockRowItem rows through LitePal, keeps the GENERAL ones
 * in mList and redraws the adapter, so changes saved in the editor appear on return. A switch tap
 * saves the row, then onAlarmChange rebuilds and sends the alarms and calls initData again. The
 * add button is set up only when a command sender exists and the bracelet reports it can add or
 * delete alarms.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.ClockMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.adapter.CommonAdapter;
import com.android.mltcode.happymoving.adapter.ViewHolder;
import com.android.mltcode.happymoving.database.ClockRowItem;
import com.android.mltcode.happymoving.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ClockActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListview;
    /**
     * Filled in place by initData, never replaced, and holds only GENERAL rows; onClick compares
     * its size with the bracelet's alarm limit.
     */
    private List<ClockRowItem> mList = new ArrayList<>();
    private CommonAdapter<ClockRowItem> adapter;

    /**
     * tvNotSetting and llClock are toggled as a pair, so exactly one of them is visible after each
     * initData.
     */
    private View tvNotSetting;

    private View llClock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        initTitleBar(R.string.settings_clock);
        mListview = (ListView) findViewById(R.id.mListview);
        // With no command sender the add button is left as the layout defines it and gets no click
        // listener.
        if (BraceletManager.getManager().getCmdSender() == null) {
        } else if (BraceletManager.getManager().getCmdSender().getAvailableFunctions().canAddOrDelClock()) {
            initAddButton();
        }

        tvNotSetting = findViewById(R.id.not_setting_tv);
        llClock = findViewById(R.id.clock_ll);

        adapter = new CommonAdapter<ClockRowItem>(this, mList, R.layout.item_clock) {
            @Override
            public void convert(ViewHolder viewHolder, final ClockRowItem item) {
                // Hour and minute are zero-padded, so 7 and 5 show as "07:05".
                viewHolder.setTextView(R.id.time_tv, String.format("%02d:%02d", item.getHour(), item.getMinute()));
                // 0x7f has all seven day bits set, Monday 0x01 through Sunday 0x40, so it is shown
                // as one word rather than seven day names.
                if (item.getRepeat() == 0x7f) {
                    viewHolder.setTextView(R.id.repeate_tv, R.string.everyday);
                } else {
                    viewHolder.setTextView(R.id.repeate_tv, getRepeateString(item.getRepeat()));
                }
                ImageView view = viewHolder.getImageView(R.id.clock_switch);
                view.setImageResource(item.getOpened() == SwithMode.ON.ordinal() ? R.mipmap.switch_bg_on : R.mipmap.switch_bg_off);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opened holds a SwithMode ordinal; the tap flips it between ON and OFF
                        // before the row is saved.
                        item.setOpened((item.getOpened() == SwithMode.ON.ordinal() ? SwithMode.OFF : SwithMode.ON).ordinal());
                        item.save();
                        // Sends the new state to the bracelet and reloads mList from the database,
                        // so the switch image is redrawn from the saved row.
                        onAlarmChange();
                    }
                });

                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ALARM_MODIFY plus the row id make the editor load this row and leave it
                        // out of the list it resends.
                        startActivity(new Intent(ClockActivity.this,
                                ClockEditActivity.class).putExtra(
                                ClockEditActivity.EXTRA_TYPE, ClockEditActivity.ALARM_MODIFY).putExtra(
                                ClockEditActivity.EXTRA_VALUE, item.getId()));
                    }
                });
            }
        };
        mListview.setAdapter(adapter);
    }

    private void initAddButton() {
        TextView btnAdd = (TextView) findViewById(R.id.menu_btn);
        btnAdd.setText(R.string.clock_add);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setTextColor(getResources().getColor(R.color.color_buttons));
        btnAdd.setOnClickListener(this);
    }

    /**
     * Rebuilds the whole alarm set from every stored alarm, not only the general ones mList shows,
     * and sends it in one call. Opened and type are stored as enum ordinals and mapped back by
     * index, so they must stay within the range of SwithMode and ClockMode.
     */
    private void onAlarmChange() {
        List<Alarm> list = new ArrayList<>();
        for (ClockRowItem item : DataSupport.findAll(ClockRowItem.class)) {
            Alarm alarm = new Alarm();
            alarm.setHour(item.getHour());
            alarm.setMunite(item.getMinute());
            alarm.setOpened(SwithMode.values()[item.getOpened()]);
            alarm.setType(ClockMode.values()[item.getType()]);
            alarm.setRepeat(item.getRepeat());
            list.add(alarm);
        }
        if (BraceletManager.getManager().getCmdSender() != null)
            BraceletManager.getManager().getCmdSender().setClock(list);

        // Reloads mList after sending, so the list matches the database.
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // Cleared first so repeated calls from onResume and onAlarmChange do not stack duplicate
        // rows.
        mList.clear();
        List<ClockRowItem> list = DataSupport.findAll(ClockRowItem.class);
        if (list != null && list.size() > 0) {
            // Only general alarms are listed here
            Iterator<ClockRowItem> it = list.iterator();
            while (it.hasNext()) {
                ClockRowItem clockRowItem = it.next();
                if (clockRowItem.getType() != ClockMode.GENERAL.ordinal()) {
                    // Removing through the iterator avoids a ConcurrentModificationException from
                    // removing while looping over the list.
                    it.remove();
                }
                Log.e("ClockRowItem", clockRowItem.toString() + "=111==" + clockRowItem.getHour() + ":" + clockRowItem.getMinute());
            }
            mList.addAll(list);
            // All rows may have been filtered out, so emptiness is checked again after filtering.
            llClock.setVisibility(mList.isEmpty() ? View.GONE : View.VISIBLE);
            tvNotSetting.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            llClock.setVisibility(View.GONE);
            tvNotSetting.setVisibility(View.VISIBLE);
        }
        // Needed on every path, including the empty one, so rows left from an earlier load are
        // cleared from the screen.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a day list from the low seven bits of the repeat mask, Monday at 0x01 through Sunday
     * at 0x40, each name framed by spaces; for example 0x05 gives the Monday and Wednesday names
     * with two spaces between them. Bits above 0x40 are ignored, and 0 gives an empty string.
     */
    private String getRepeateString(int data) {
        StringBuilder sb = new StringBuilder();

        if ((data & 0x01) > 0) {
            sb.append(" ").append(getString(R.string.text_monday));
            sb.append(" ");
        }

        if ((data & 0x02) > 0) {
            sb.append(" ").append(getString(R.string.text_tuesday));
            sb.append(" ");
        }

        if ((data & 0x04) > 0) {
            sb.append(" ").append(getString(R.string.text_wednesday));
            sb.append(" ");
        }

        if ((data & 0x08) > 0) {
            sb.append(" ").append(getString(R.string.text_thursday));
            sb.append(" ");
        }

        if ((data & 0x10) > 0) {
            sb.append(" ").append(getString(R.string.text_friday));
            sb.append(" ");
        }

        if ((data & 0x20) > 0) {
            sb.append(" ").append(getString(R.string.text_saturday));
            sb.append(" ");
        }

        if ((data & 0x40) > 0) {
            sb.append(" ").append(getString(R.string.text_sunday));
            sb.append(" ");
        }

        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                // The limit comes from the bracelet. The editor opens only while mList, which
                // holds general alarms only, is below it, and not at all once the band has gone.
                if (BraceletManager.getManager().getCmdSender() == null) {
                    break;
                }
                int maxClockCount = BraceletManager.getManager().getCmdSender().getAvailableFunctions().maxClockCount();
                if (mList.size() < maxClockCount) {
                    // The intent has no extras, so the editor falls back to ALARM_ADD.
                    startActivity(new Intent(ClockActivity.this, ClockEditActivity.class));
                } else {
                    // For example, with a limit of 5 and five general alarms listed, a toast names
                    // the limit 5 and the editor does not open.
                    ToastUtils.showLong(this, getString(R.string.max_alram_count, String.valueOf(maxClockCount)));
                }
                break;
        }
    }
}
