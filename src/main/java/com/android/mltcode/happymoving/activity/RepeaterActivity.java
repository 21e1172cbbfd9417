package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.service.MainService;
import com.lanvofen.commcenter.utils.SPUtils;

/**
 * The launcher (also opened by MainService's notification): the privacy policy until it is
 * accepted, then the login screen until a user is logged in, else the home screen.
 */
public class RepeaterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (!Settings.bracelet().getBoolean("key_privacy_policy", false)) {
            intent = new Intent(this, PrivacyPolicyActivity.class);
        } else if (!MainService.getLoginState()) {
            boolean saved = !TextUtils.isEmpty(SPUtils.getStringValue(this, "account"));
            intent = new Intent(this, LoginActivity.class)
                    .putExtra("autoLogin", saved && SPUtils.getBooleanValue(this, "auto_login"));
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
