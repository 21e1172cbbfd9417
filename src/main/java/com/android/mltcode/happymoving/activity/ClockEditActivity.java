/*
 * Creates a new alarm or edits an existing one, saves it with LitePal and sends the bracelet its
 * whole alarm list. onCreate reads the mode from EXTRA_TYPE and the row id from EXTRA_VALUE, loads
 * every stored row and turns each row except the one being edited into an Alarm in mList. In
 * modify mode the matching row is kept in clockRowItem and fills the time picker and weekday
 * boxes. OK appends the new or edited alarm to mList and sends it; delete removes the row from the
 * database and sends mList as it stands, which already lacks that row.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.ClockMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.ClockRowItem;
import com.android.mltcode.happymoving.view.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ClockEditActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_VALUE = "extra_value";
    public static final int ALARM_ADD = 1;
    public static final int ALARM_MODIFY = 2;

    /**
     * Set only when a stored row's id matches EXTRA_VALUE in modify mode; while it is null, OK
     * creates a new row and delete does nothing.
     */
    private ClockRowItem clockRowItem;
    private int type;
    private int id;
    private CheckBox week1;
    private CheckBox week2;
    private CheckBox week3;
    private CheckBox week4;
    private CheckBox week5;
    private CheckBox week6;
    private CheckBox week7;
    private TimePicker timePicker;
    private Button btnDelete;
    /**
     * Every alarm other than the one being edited, in the form setClock takes.
     */
    private List<Alarm> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_edit);
        setStatusBarHeight();
        // An intent without EXTRA_TYPE, such as the one from ClockActivity's add button, opens in
        // add mode.
        type = getIntent().getIntExtra(EXTRA_TYPE, ALARM_ADD);
        // If no stored row has this id, clockRowItem stays null and OK saves a new row instead of
        // editing.
        id = getIntent().getIntExtra(EXTRA_VALUE, -1);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        btnDelete = (Button) findViewById(R.id.delete_btn);
        week1 = (CheckBox) findViewById(R.id.week1);
        week2 = (CheckBox) findViewById(R.id.week2);
        week3 = (CheckBox) findViewById(R.id.week3);
        week4 = (CheckBox) findViewById(R.id.week4);
        week5 = (CheckBox) findViewById(R.id.week5);
        week6 = (CheckBox) findViewById(R.id.week6);
        week7 = (CheckBox) findViewById(R.id.week7);
        // Delete is offered only when editing an existing row and the bracelet supports adding or
        // deleting alarms.
        if (BraceletManager.getManager().getCmdSender().getAvailableFunctions().canAddOrDelClock()) {
            if (type == ALARM_MODIFY) {
                btnDelete.setVisibility(View.VISIBLE);
            }
        }

        List<ClockRowItem> list = DataSupport.findAll(ClockRowItem.class);
        if (list != null) {
            for (ClockRowItem clockRowItem : list) {
                if (type == ALARM_ADD) {
                    // In add mode the picker starts at the current hour and minute of the phone's
                    // clock.
                    timePicker.setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    timePicker.setMinute(Calendar.getInstance().get(Calendar.MINUTE));
                    addOpenedItem(clockRowItem);
                } else if (type == ALARM_MODIFY) {
                    if (clockRowItem.getId() == id) {
                        this.clockRowItem = clockRowItem;
                        initData();
                    } else {
                        // Rows other than the edited one are kept so the list sent to the bracelet
                        // still contains them.
                        addOpenedItem(clockRowItem);
                    }
                }
            }
        }
    }

    /**
     * Checks each weekday box whose bit is set, using the same bit for each box as getRepeat, so a
     * mask read here and rebuilt there gives the same value; 0x41 checks week1 and week7.
     */
    private void initData() {
        Log.e("clockRowItem", clockRowItem.getHour() + ":" + clockRowItem.getMinute());
        timePicker.setHour(clockRowItem.getHour());
        timePicker.setMinute(clockRowItem.getMinute());
        if ((clockRowItem.getRepeat() & 0x01) > 0)
            week1.setChecked(true);
        if ((clockRowItem.getRepeat() & 0x02) > 0)
            week2.setChecked(true);
        if ((clockRowItem.getRepeat() & 0x04) > 0)
            week3.setChecked(true);
        if ((clockRowItem.getRepeat() & 0x08) > 0)
            week4.setChecked(true);
        if ((clockRowItem.getRepeat() & 0x10) > 0)
            week5.setChecked(true);
        if ((clockRowItem.getRepeat() & 0x20) > 0)
            week6.setChecked(true);
        if ((clockRowItem.getRepeat() & 0x40) > 0)
            week7.setChecked(true);
    }

    /**
     * Copies any row into mList whatever its on or off state; opened and type are enum ordinals
     * indexed into SwithMode and ClockMode, so they must be valid indexes.
     */
    private void addOpenedItem(ClockRowItem clockRowItem) {
        Alarm alarm = new Alarm();
        alarm.setHour(clockRowItem.getHour());
        alarm.setMunite(clockRowItem.getMinute());
        alarm.setOpened(SwithMode.values()[clockRowItem.getOpened()]);
        alarm.setType(ClockMode.values()[clockRowItem.getType()]);
        alarm.setRepeat(clockRowItem.getRepeat());
        mList.add(alarm);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete_btn) {
            if (null != clockRowItem) {
                clockRowItem.delete();
                // clockRowItem was never added to mList, so the bracelet receives the remaining
                // alarms.
                BraceletManager.getManager().getCmdSender().setClock(mList);
                finish();
            }
        } else if (id == R.id.dialog_cancel_btn) {
            finish();
        } else if (id == R.id.dialog_ok_btn) {

            // With no command sender nothing is saved and the screen stays open.
            if (BraceletManager.getManager().getCmdSender() != null) {
                Alarm alarm;
                if (clockRowItem == null) {
                    alarm = new Alarm();
                    alarm.setHour(timePicker.getHour());
                    alarm.setMunite(timePicker.getMinute());
                    alarm.setOpened(SwithMode.ON);
                    alarm.setType(ClockMode.GENERAL);
                    alarm.setRepeat(getRepeat());
                    // A new alarm is always GENERAL and switched on, so ClockActivity lists it;
                    // initClock copies these fields into the new row.
                    alarm.setVibrationTime(5);
                    alarm.setContent(getString(R.string.settings_clock));

                    ClockRowItem newRow = new ClockRowItem();
                    newRow.initClock(alarm);
                    newRow.save();
                } else {
                    clockRowItem.setHour(timePicker.getHour());
                    clockRowItem.setMinute(timePicker.getMinute());
                    clockRowItem.setRepeat(getRepeat());
                    // Saving an edited alarm switches it back on even if it was off in the list.
                    clockRowItem.setOpened(SwithMode.ON.ordinal());
                    clockRowItem.update(clockRowItem.getId());

                    alarm = new Alarm();
                    alarm.setHour(clockRowItem.getHour());
                    alarm.setMunite(clockRowItem.getMinute());
                    alarm.setOpened(SwithMode.values()[clockRowItem.getOpened()]);
                    // Type is read back from the stored row, so editing keeps the alarm's original
                    // ClockMode.
                    alarm.setType(ClockMode.values()[clockRowItem.getType()]);
                    alarm.setRepeat(clockRowItem.getRepeat());
                }
                mList.add(alarm);
                BraceletManager.getManager().getCmdSender().setClock(mList);
                finish();
            }
        }
    }

    /**
     * Each box adds a distinct bit, so the sum equals a bitwise OR: Monday and Friday give 0x01 +
     * 0x10 = 0x11, and all seven give 0x7f, which ClockActivity shows as every day.
     */
    private int getRepeat() {
        int repeat = 0;

        if (week1.isChecked())
            repeat += 0x1;

        if (week2.isChecked())
            repeat += 0x2;

        if (week3.isChecked())
            repeat += 0x4;

        if (week4.isChecked())
            repeat += 0x8;

        if (week5.isChecked())
            repeat += 0x10;

        if (week6.isChecked())
            repeat += 0x20;


        if (week7.isChecked())
            repeat += 0x40;

        return repeat;
    }
}
