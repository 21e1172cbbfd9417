/*
 * Reads the shared UserBean once in onCreate to show the account's identity, and routes both
 * clickable rows through one onClick switched on the view id. The logout branch clears the stored
 * password and the auto-login flag before leaving.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.service.MainService;
import com.lanvofen.commcenter.utils.SPUtils;

/**
 * The account: shows it, changes its password (UpdatePwdActivity) and logs out (platform logout,
 * saved login cleared, back to LoginActivity).
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initTitleBar(R.string.my_account);
        // The shown identity is the mobile number when set, otherwise the email, otherwise the
        // user id.
        UserBean user = UserBean.getInstance();
        ((TextView) findViewById(R.id.account_tv)).setText(getString(R.string.account_value,
                TextUtils.isEmpty(user.mobileNo) ? (TextUtils.isEmpty(user.email) ? user.userid : user.email) : user.mobileNo));
        findViewById(R.id.update_pwd_rl).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_pwd_rl:
                startActivity(new Intent(this, UpdatePwdActivity.class));
                break;
            case R.id.logout_btn:
                App.mHoinIOT.logout();
                // Local state is cleared after the platform logout, and MainService is told that
                // the user is logged out.
                SPUtils.setStringValue(mContext, "pwd", "");
                SPUtils.setBooleanValue(mContext, "auto_login", false);
                MainService.setLoginState(false);
                // NEW_TASK with CLEAR_TASK empties the back stack, so back from the login screen
                // cannot return to this screen or earlier ones.
                startActivity(new Intent(this, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            default:
                break;
        }
    }
}
