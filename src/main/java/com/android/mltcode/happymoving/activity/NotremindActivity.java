/*
 * Edits the bracelet's do-not-disturb period: an on/off switch plus start and end times. State
 * lives in one NotRemind object, loaded from "key_notremind" or created with end hour 23 if none
 * is cached. Each change updates that object, sends the whole object to the device, then caches it
 * under the same key. A change only happens when a command sender exists; otherwise a toggle or a
 * chosen time is ignored. A mask view is shown over the content while the mode is off.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.view.ChoiceTimeDailog;

public class NotremindActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * The single state object: changed in place by every handler and then sent and cached in full.
	 */
	private NotRemind notRemind;
	private CheckBox switchNotRemind;
	private TextView tvStartTime,tvEndTime;
	/**
	 * Visible exactly when the mode is off. It is given this as click listener, but its id matches
	 * no onClick case, so a tap on it changes nothing.
	 */
	private View mask_v;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notremind);
		initTitleBar(R.string.settings_notremind);
		switchNotRemind = (CheckBox) this.findViewById(R.id.notremind_switch);
		tvStartTime = (TextView) this.findViewById(R.id.start_time_tv);
		tvEndTime = (TextView) this.findViewById(R.id.end_time_tv);
		mask_v = this.findViewById(R.id.mask_v);
		mask_v.setOnClickListener(this);
		notRemind = Settings.bracelet().getObject("key_notremind");
		if(notRemind!=null){
			// Only the switch is set here; the mask and time labels are set below for both the
			// cached and new cases.
			switchNotRemind.setChecked(notRemind.getOpened()== SwithMode.ON);
		}else{
			notRemind = new NotRemind();
			// A new object gets only the end hour set. The start time and end minute keep
			// NotRemind's own defaults.
			notRemind.setEndHour((byte)23);
		}
		mask_v.setVisibility(notRemind.getOpened() ==SwithMode.ON?View.GONE:View.VISIBLE);
		// Two-digit padding: hour 7 and minute 5 show as "07:05".
		tvStartTime.setText(String.format("%02d:%02d",notRemind.getStartHour(),notRemind.getStartMin()));
		tvEndTime.setText(String.format("%02d:%02d",notRemind.getEndHour(),notRemind.getEndMin()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.notremind_rl:
				if(BraceletManager.getManager().getCmdSender()!=null){
					// The checkbox is the source of the new state. Turning it on hides the mask,
					// and OFF shows it again.
					boolean isOpened = !switchNotRemind.isChecked();
					mask_v.setVisibility(isOpened?View.GONE:View.VISIBLE);
					switchNotRemind.setChecked(isOpened);
					notRemind.setOpened(isOpened? SwithMode.ON:SwithMode.OFF);
					BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
					Settings.bracelet().putObject("key_notremind",notRemind);
				}
				break;
			case R.id.start_time_rl:
				ChoiceTimeDailog dailog = new ChoiceTimeDailog(this,R.string.start_time){
					@Override
					protected void onTimeChosen(int hour, int min) {
						if(BraceletManager.getManager().getCmdSender()!=null){
							// The hour and minute from the dialog are narrowed to byte, which
							// holds 0–23 and 0–59 exactly.
							notRemind.setStartHour((byte)hour);
							notRemind.setStartMin((byte)min);
							BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
							tvStartTime.setText(String.format("%02d:%02d", hour, min));
							Settings.bracelet().putObject("key_notremind",notRemind);
						}
					}
				};
				// Starts the picker at the stored start time, so cancelling leaves the state
				// unchanged.
				dailog.initValue(notRemind.getStartHour(),notRemind.getStartMin());
				dailog.showDialog();
				break;
			case R.id.end_time_rl:
				// The dailog variable declared in the start_time case is in scope for the whole
				// switch, so it is reused here.
				dailog = new ChoiceTimeDailog(this,R.string.end_time){
					@Override
					protected void onTimeChosen(int hour, int min) {
						if(BraceletManager.getManager().getCmdSender()!=null){
							notRemind.setEndHour((byte)hour);
							notRemind.setEndMin((byte)min);
							BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
							tvEndTime.setText(String.format("%02d:%02d", hour, min));
							Settings.bracelet().putObject("key_notremind",notRemind);
						}
					}
				};
				// Starts the picker at the stored end time. For a new object that is hour 23.
				dailog.initValue(notRemind.getEndHour(),notRemind.getEndMin());
				dailog.showDialog();
				break;
		}
	}
}
