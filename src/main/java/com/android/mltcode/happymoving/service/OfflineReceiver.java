package com.android.mltcode.happymoving.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.mltcode.happymoving.activity.LoginActivity;
import com.android.mltcode.happymoving.utils.ToastUtils;

/**
 * MainService's "ferace_action_offline" (the platform logged the user out, extra "content" tells
 * why): shows the content and opens LoginActivity. App registers it.
 */
public class OfflineReceiver extends BroadcastReceiver {
    public static final String ACTION = "ferace_action_offline";

    @Override
    public void onReceive(Context context, Intent intent) {
        MainService.setLoginState(false);
        ToastUtils.showLong(context, intent.getStringExtra("content"));
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
