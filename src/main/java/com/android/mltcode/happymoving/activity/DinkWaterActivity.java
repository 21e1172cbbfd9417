/*
 * Shows and toggles the band's drink-water reminder. The switch starts from the cached ordinal. A
 * tap on its row flips the switch, sends the new mode to the band and stores the mode's ordinal
 * back under the same key.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;

/**
 * The band's drink-water reminder. Its SwithMode ordinal is kept under "key_dink_water_alarm",
 * where DeviceSettingsActivity caches the band's own value.
 */
public class DinkWaterActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox switchDrinkWater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dink_water);
        initTitleBar(R.string.drink_water);
        switchDrinkWater = (CheckBox) findViewById(R.id.drink_water_switch);
        // A missing key falls back to OFF, so the switch starts unchecked until a value is cached.
        switchDrinkWater.setChecked(Settings.bracelet().getInt("key_dink_water_alarm", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
    }

    @Override
    public void onClick(View view) {
        // Without a command sender the tap does nothing, so the switch and the cache stay as they
        // were.
        if (view.getId() == R.id.drink_water_rl && BraceletManager.getManager().getCmdSender() != null) {
            boolean isChecked = !switchDrinkWater.isChecked();
            switchDrinkWater.setChecked(isChecked);
            SwithMode mode = isChecked ? SwithMode.ON : SwithMode.OFF;
            BraceletManager.getManager().getCmdSender().setDrinkWaterAlarm(mode);
            Settings.bracelet().putInt("key_dink_water_alarm", mode.ordinal());
        }
    }
}
