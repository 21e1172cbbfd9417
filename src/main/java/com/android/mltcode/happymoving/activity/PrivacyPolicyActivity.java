/*
 * Shows the privacy policy text from the app's assets and records acceptance before the main
 * screen opens. The text file is picked by the device language, and on API 23 and above the accept
 * button is enabled once the text has been scrolled to its end. Accepting stores the flag in
 * bracelet settings and opens MainActivity. Back broadcasts an action to close other activities,
 * and cancel only shows a notice dialog.
 */
package com.android.mltcode.happymoving.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.utils.DialogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvPrivacyPolicy;
    private ScrollView mScrollView;
    private Button btnAccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setStatusBarHeight();
        tvPrivacyPolicy = findViewById(R.id.privacy_policy_tv);
        mScrollView = findViewById(R.id.scrollView);
        btnAccept = findViewById(R.id.accept_btn);
        try {
            String lan = getResources().getConfiguration().locale.getLanguage();
            // Any language other than Chinese falls back to English, e.g. "fr" reads
            // "en/privacy_policy.txt".
            if (!lan.equals("zh")) {
                lan = "en";
            }
            AssetManager am = getAssets();
            InputStream is = am.open(lan + "/privacy_policy.txt");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();  //字节输出流
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = is.read(b, 0, 1024)) >= 0) {
                bos.write(b, 0, len);
            }
            is.close();
            byte[] policy = bos.toByteArray();
            // Decodes with the platform default charset, which is UTF-8 on Android. A read failure
            // leaves the text view as the layout defines it.
            String content = new String(policy);
            tvPrivacyPolicy.setText(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Scroll-change listeners on views need API 23, so on older versions this code never
        // enables the button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    View view = mScrollView.getChildAt(0);
                    if (view != null) {
                        // The end is reached when the content height equals the scroll offset plus
                        // the viewport height. For content of 3000 px in a 1200 px view, that is a
                        // scrollY of 1800.
                        if (view.getMeasuredHeight() == mScrollView.getScrollY() + mScrollView.getHeight()) {
                            btnAccept.setBackgroundResource(R.drawable.bg_btn_n);
                            btnAccept.setEnabled(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so leaving here closes the other activities
            // listening for this action instead of simply going back.
            sendBroadcast(new Intent("ferace_action_finish_all_activity"));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept_btn:
                // Saved before MainActivity starts, so the acceptance is recorded even if this
                // screen is killed right after.
                Settings.bracelet().putBoolean("key_privacy_policy", true);
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
                break;
            case R.id.cancel_btn:
                // Every dialog callback only dismisses the dialog, so cancelling never leaves or
                // changes settings.
                DialogUtil.showMsgDialog(PrivacyPolicyActivity.this, R.string.tips_title, R.string.tips_message, R.string.known, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClickEd(Dialog dialog, String content) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }
    
}
