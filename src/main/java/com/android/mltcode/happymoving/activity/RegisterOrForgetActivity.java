/*
 * Checks the typed phone number and password, then sends either a register or a new-password
 * request through NetWorkManager with one shared callback. A "0" retCode closes the screen with
 * the credentials as its result; any other answer, or a failure, is shown as a toast. A checkbox
 * switches the password field between hidden and plain text.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

/**
 * Registers a new account (extra "registOrForget" 2) or sets a forgotten password anew (any other
 * mode) on the server, with the login screen's checks of phone number and password; on success
 * it returns RESULT_OK with the extras "account" and "password".
 */
public class RegisterOrForgetActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etPassword;
    private boolean isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_forget);
        // A missing extra counts as 2, so the screen registers unless the caller asks for another
        // mode.
        isRegister = getIntent().getIntExtra("registOrForget", 2) == 2;
        initTitleBar(isRegister ? R.string.login_register : R.string.reset_pwd);
        etAccount = findViewById(R.id.account_et);
        etPassword = findViewById(R.id.password_et);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.show_new_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again.
                etPassword.setTransformationMethod(b
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Keeps the cursor at the end of the text after the field's display changes.
                etPassword.setSelection(etPassword.length());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // While the device is offline, no request is made and no input is checked.
        if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.toastMessage(getApplication(), R.string.network_not_available, R.mipmap.ic_conn_fail);
            return;
        }
        final String account = etAccount.getText().toString();
        final String pwd = etPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(mContext, R.string.empty_phone_number);
            return;
        } else if (account.length() < 10) {
            ToastUtils.showShort(mContext, R.string.input_phone_correct);
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort(mContext, R.string.please_empty_pwd);
            return;
        }
        // The progress dialog is closed in both callback paths before any result is shown.
        DialogUtil.showProgress(this, R.string.sending);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Object t) {
                DialogUtil.closeProgress();
                JSONObject object;
                try {
                    // A reply that is not a string, or does not parse as JSON, counts as a failed
                    // send.
                    object = new JSONObject((String) t);
                } catch (Exception e) {
                    ToastUtils.showLong(mContext, R.string.send_fail);
                    return;
                }
                // retCode "0" is success; otherwise the server's message text is shown as it came.
                if ("0".equals(object.optString("retCode"))) {
                    // Returns the account and password exactly as typed, without trimming.
                    setResult(RESULT_OK, new Intent().putExtra("account", account).putExtra("password", pwd));
                    finish();
                } else {
                    ToastUtils.showLong(mContext, object.optString("message"));
                }
            }

            @Override
            public void onFail(ServerError error) {
                DialogUtil.closeProgress();
                ToastUtils.showLong(mContext, R.string.send_fail);
            }
        };
        if (isRegister) {
            NetWorkManager.getInstance().register(account, pwd, callback);
        } else {
            NetWorkManager.getInstance().setNewPassword(account, pwd, callback);
        }
    }
}
