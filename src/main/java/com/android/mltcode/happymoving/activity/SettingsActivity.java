/*
 * Shows the app's version name and starts AppUpdater's update check when the check row is tapped.
 * Permission answers and activity results that carry AppUpdater's request code are passed back to
 * it.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.update.AppUpdater;
import com.android.mltcode.happymoving.utils.ContextUtil;

/**
 * The app's settings: its version and a manual update check.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initTitleBar(R.string.my_settings);
        ((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.app_version,
                ContextUtil.getAppVersionName(this)));
        findViewById(R.id.check_update_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs in AppUpdater, with this screen as its host and true passed as
                // given.
                AppUpdater.getAppUpdater().checkUpGrade(SettingsActivity.this, true);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only AppUpdater's request code is forwarded; other permission answers are dropped here.
        if (requestCode == AppUpdater.REQUEST_CODE) {
            AppUpdater.getAppUpdater().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first. Results with AppUpdater's code then go to it; other results end with
        // super.
        if (requestCode == AppUpdater.REQUEST_CODE) {
            AppUpdater.getAppUpdater().onActivityResult(requestCode, resultCode, data);
        }
    }
}
