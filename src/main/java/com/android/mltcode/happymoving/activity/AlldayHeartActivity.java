/*
 * Edits two band settings, each a switch plus a number. Values load once from Settings.bracelet()
 * in onCreate. A row tap flips a switch or opens a wheel dialog, and every change goes through
 * sendAllDayHeartrate or sendHeartrateAlarm. These send the switch and the number together to the
 * band, then write both back under the same keys. Nothing is sent or changed while the manager has
 * no command sender.
 */
package com.android.mltcode.happymoving.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

/**
 * The band's all-day heart rate (switch and measuring interval in minutes) and its heart-rate
 * alarm (switch and upper limit). Values start from the keys DeviceSettingsActivity caches and
 * each change is sent to the band and cached again.
 */
public class AlldayHeartActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox switchHeart, switchAlarm;
    private TextView tvInterval, tvAlarmValue;
    /**
     * The current interval in minutes and the alarm limit in beats per minute; they default to 30
     * and 150 when nothing is cached.
     */
    private int duration, alarmValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allday_heart);
        initTitleBar(R.string.allday_heartrate);
        switchHeart = (CheckBox) findViewById(R.id.heart_switch);
        switchAlarm = (CheckBox) findViewById(R.id.heart_alarm_switch);
        tvInterval = (TextView) findViewById(R.id.heart_interval_tv);
        tvAlarmValue = (TextView) findViewById(R.id.heart_alarm_value_tv);
        // A stored ordinal of ON means checked; a missing key reads as OFF.
        switchHeart.setChecked(Settings.bracelet().getInt("key_alldayheartrate_switch", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
        switchAlarm.setChecked(Settings.bracelet().getInt("key_heartratealarm_switch", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
        duration = Settings.bracelet().getInt("key_alldayheartrate_duration", 30);
        alarmValue = Settings.bracelet().getInt("key_heartratealarm_value", 150);
        showValues();
    }

    private void showValues() {
        tvInterval.setText(String.format("%d%s", duration, getString(R.string.minute)));
        tvAlarmValue.setText(String.format("%d%s", alarmValue, getString(R.string.bpm)));
    }

    @Override
    public void onClick(View view) {
        // Without a command sender every tap is ignored, so no switch flips locally without being
        // sent.
        if (BraceletManager.getManager().getCmdSender() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.heart_rl:
                // The checkbox is flipped first because sendAllDayHeartrate reads its new state to
                // pick the mode.
                switchHeart.setChecked(!switchHeart.isChecked());
                sendAllDayHeartrate();
                break;
            case R.id.heart_interval_rl:
                // Interval wheel: 5 to 60 minutes in steps of 5, which gives twelve entries.
                showValueDialog(R.string.heart_interval, 5, 60, 5, duration);
                break;
            case R.id.heart_alarm_rl:
                switchAlarm.setChecked(!switchAlarm.isChecked());
                sendHeartrateAlarm();
                break;
            case R.id.heart_alarm_value_rl:
                showValueDialog(R.string.heart_alarm_value, 100, 200, 5, alarmValue);
                break;
        }
    }

    private void sendAllDayHeartrate() {
        SwithMode mode = switchHeart.isChecked() ? SwithMode.ON : SwithMode.OFF;
        // The number is sent with the switch even when turning it off, and the cache is written
        // only after the send call.
        BraceletManager.getManager().getCmdSender().setAllDayHeartrate(mode, duration);
        Settings.bracelet().putInt("key_alldayheartrate_switch", mode.ordinal());
        Settings.bracelet().putInt("key_alldayheartrate_duration", duration);
    }

    private void sendHeartrateAlarm() {
        SwithMode mode = switchAlarm.isChecked() ? SwithMode.ON : SwithMode.OFF;
        BraceletManager.getManager().getCmdSender().setHeartrateAlarm(mode, alarmValue);
        Settings.bracelet().putInt("key_heartratealarm_switch", mode.ordinal());
        Settings.bracelet().putInt("key_heartratealarm_value", alarmValue);
    }

    /**
     * A wheel of min..max in steps, preset to value, as LongsitActivity picks its interval.
     */
    private void showValueDialog(final int titleRes, final int min, int max, final int step, int value) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button okButton = view.findViewById(R.id.dialog_ok_btn);
        Button cancelButton = view.findViewById(R.id.dialog_cancel_btn);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(titleRes);
        final LoopView loopView = view.findViewById(R.id.loopView);
        final AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setView(view)
                .create();
        // Builds the labels min, min+step and so on up to max; for example, 5 to 60 by 5 gives 5,
        // 10, up to 60.
        List<String> list = new ArrayList<>();
        for (int i = min; i <= max; i += step) {
            list.add(String.valueOf(i));
        }
        loopView.setNotLoop();
        loopView.setItems(list);
        // The preset index is (value - min) / step, clamped to the list. For example, 30 on the
        // interval wheel gives 25/5 = 5, the label 30, and 150 on the alarm wheel gives 10. An
        // off-grid value rounds down: 32 also gives 5.
        loopView.setCurrentPosition(Math.max(0, Math.min(list.size() - 1, (value - min) / step)));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is used as an index, so the value is rebuilt from min and step
                // rather than parsed from the label; index 5 on the interval wheel gives 5 + 25 =
                // 30.
                int chosen = min + loopView.getSelectedItem() * step;
                // The title resource tells which setting the dialog edits; any title but the
                // interval one updates the alarm limit.
                if (titleRes == R.string.heart_interval) {
                    duration = chosen;
                    sendAllDayHeartrate();
                } else {
                    alarmValue = chosen;
                    sendHeartrateAlarm();
                }
                showValues();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
