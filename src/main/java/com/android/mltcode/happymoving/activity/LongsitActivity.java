/*
 * Edits the bracelet's sit-too-long reminder, held in one Longsit object that is loaded from
 * Settings under key_longsit, or set to 09:00–18:00 every 60 minutes when nothing is stored. Each
 * edit (on/off switch, start time, end time, interval) changes that shared object, updates its
 * label, sends the whole object with BraceletManager's command sender and saves it under the same
 * key. The switch and the two time edits do nothing when the command sender is null. An interval
 * change is saved even without a sender and only skips the send. mask_v covers the settings while
 * the reminder is off.
 */
package com.android.mltcode.happymoving.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.view.ChoiceTimeDailog;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

public class LongsitActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox switchLongsit;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvDuration;
    private View mask_v;

    private Longsit longsit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longsit);
        initTitleBar(R.string.longsit_alarm);
        switchLongsit = findViewById(R.id.longsit_switch);
        tvStartTime = findViewById(R.id.start_time_tv);
        tvEndTime = findViewById(R.id.end_time_tv);
        tvDuration = findViewById(R.id.duration_time_tv);
        mask_v = findViewById(R.id.mask_v);
        mask_v.setOnClickListener(this);
        // getObject yields null when nothing has been saved yet, which selects the default branch
        // below.
        longsit = Settings.bracelet().getObject("key_longsit");
        if(longsit != null) {
            switchLongsit.setChecked(longsit.getMode() == SwithMode.ON ? true : false);
        } else {
            longsit = new Longsit();
            longsit.setStartHour(9);
            longsit.setStartMin(0);
            longsit.setEndHour(18);
            longsit.setEndMin(0);
            longsit.setDuration(60);
        }
        // Repeat is set to 0x7f on every open, replacing any stored value, and is sent with the
        // next change.
        longsit.setRepeat((byte) 0x7f);
        // While the mode is not ON the mask is shown; its clicks come to onClick and fall into the
        // default branch, so taps on the covered rows do nothing.
        mask_v.setVisibility(longsit.getMode() == SwithMode.ON ? View.GONE : View.VISIBLE);
        tvStartTime.setText(String.format("%02d:%02d", longsit.getStartHour(), longsit.getStartMin()));
        tvEndTime.setText(String.format("%02d:%02d", longsit.getEndHour(), longsit.getEndMin()));
        tvDuration.setText(String.format("%d%s", longsit.getDuration(), getString(R.string.minute)));
    }

    @Override
    public void onClick(View view) {
        ChoiceTimeDailog choiceTimeDailog;
        switch (view.getId()) {
            case R.id.longsit_rl:
                if(BraceletManager.getManager().getCmdSender() != null) {
                    // The checkbox state is flipped by hand, and then the mode, the mask, the
                    // bracelet and the stored copy all follow the new state.
                    boolean isChecked = !switchLongsit.isChecked();
                    switchLongsit.setChecked(isChecked);
                    longsit.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                    mask_v.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    BraceletManager.getManager().getCmdSender().setLongsit(longsit);
                    Settings.bracelet().putObject("key_longsit", longsit);
                }
                break;
            case R.id.duration_time_rl:
                showDurationDialog();
                break;
            case R.id.start_time_rl:
                choiceTimeDailog = new ChoiceTimeDailog(this, R.string.start_time) {

                    @Override
                    protected void onTimeChosen(int hour, int minute) {
                        if(BraceletManager.getManager().getCmdSender() != null) {
                            // The chosen hour and minute are narrowed to byte before they are
                            // stored in longsit.
                            longsit.setStartHour((byte) hour);
                            longsit.setStartMin((byte) minute);
                            tvStartTime.setText(String.format("%02d:%02d", hour, minute));
                            BraceletManager.getManager().getCmdSender().setLongsit(longsit);
                            Settings.bracelet().putObject("key_longsit", longsit);
                        }
                    }
                };
                choiceTimeDailog.initValue(longsit.getStartHour(), longsit.getStartMin());
                choiceTimeDailog.showDialog();
                break;
            case R.id.end_time_rl:
                choiceTimeDailog = new ChoiceTimeDailog(this, R.string.end_time) {

                    @Override
                    protected void onTimeChosen(int hour, int minute) {
                        if(BraceletManager.getManager().getCmdSender() != null) {
                            longsit.setEndHour((byte) hour);
                            longsit.setEndMin((byte) minute);
                            tvEndTime.setText(String.format("%02d:%02d", hour, minute));
                            BraceletManager.getManager().getCmdSender().setLongsit(longsit);
                            Settings.bracelet().putObject("key_longsit", longsit);
                        }
                    }
                };
                choiceTimeDailog.initValue(longsit.getEndHour(), longsit.getEndMin());
                choiceTimeDailog.showDialog();
                break;
            default:
        }
    }

    /**
     * 久坐提醒间隔dialog
     */
    private void showDurationDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button okButton = view.findViewById(R.id.dialog_ok_btn);
        Button cancelButton = view.findViewById(R.id.dialog_cancel_btn);
        TextView dialog_title_tv = view.findViewById(R.id.dialog_title);
        dialog_title_tv.setText(getString(R.string.longsit_duration));
        final LoopView loopView = view.findViewById(R.id.loopView);
        final AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setView(view)
                .create();
        List<String> list = new ArrayList<>();
        // The list holds 60 items: 2, 4, …, 120, so item index i stands for (i + 1) * 2 minutes.
        for (int i = 2; i <= 120; i +=2) {
            list.add(String.valueOf(i));
        }
        loopView.setNotLoop();
        loopView.setItems(list);
        try {
            // Turns minutes into a list index as duration / 2 - 1: 60 gives 29, the item "60"; 0
            // or 1 gives 0, the item "2"; an odd 61 also gives 29.
            int position = longsit.getDuration() / 2;
            if(position > 0) {
                position -= 1;
            } else {
                position = 0;
            }
            loopView.setCurrentPosition(position);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inverse of the mapping above: index 29 gives (29 + 1) * 2 = 60 minutes.
                longsit.setDuration((loopView.getSelectedItem() + 1) * 2);
                tvDuration.setText(String.format("%d%s", longsit.getDuration(), getString(R.string.minute)));
                if(BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().setLongsit(longsit);
                }
                // Unlike the switch and time edits, the new interval is saved even when no command
                // sender exists; only the send is skipped.
                Settings.bracelet().putObject("key_longsit", longsit);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and leaves longsit and the label unchanged.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
