package com.android.mltcode.happymoving;

import android.Manifest;
import android.content.Intent;

import com.android.mltcode.happymoving.notice.CallService;
import com.android.mltcode.happymoving.notice.NotificationService;

/**
 * Base of the home screen: the runtime permissions it asks for at start, and the notice services
 * (calls and app notifications forwarded to the band) that run while it lives.
 */
public class BaseMainActivity extends BaseActivity {
    protected String[] authComArr = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    protected void startNoticeServices() {
        startService(new Intent(this, CallService.class));
        NotificationService.ensureCollectorRunning(getApplicationContext());
    }

    protected void stopNoticeServices() {
        stopService(new Intent(this, CallService.class));
    }
}
