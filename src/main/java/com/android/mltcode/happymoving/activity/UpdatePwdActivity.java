/*
 * Lets a logged-in user change their password. The old and new password fields each have a
 * checkbox that reveals the text. Submitting sends the user id, both passwords, the package name
 * and type "2" to the server. A retCode of "0" shows a success toast and opens the login screen;
 * any other code shows the server's message.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldEt;
    private EditText newEt;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        initTitleBar(R.string.update_pwd);
        initView();
    }  
    
    private void initView(){
        oldEt = (EditText)findViewById(R.id.et_ysmm);
        newEt = (EditText)findViewById(R.id.et_xmm);
        submitBtn = (Button)findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        
        oldEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The button's state follows whichever field was edited last, so six characters in
                // the old field can enable it while the new field is still empty; onClick catches
                // that case.
                if (charSequence!=null&&charSequence.length() >= 6) {
                    submitBtn.setEnabled(true);
                } else {
                    submitBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        
        newEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any non-empty new password enables the button; the six-character minimum is
                // checked only on click.
                if (charSequence!=null&&charSequence.length() > 0) {
                    submitBtn.setEnabled(true);
                } else {
                    submitBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ((CheckBox) findViewById(R.id.show_new_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Swapping the transformation method moves the cursor to the start, so the
                    // selection is set back to the end of the text below.
                    newEt.setTransformationMethod(b ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                newEt.postInvalidate();
                CharSequence text = newEt.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        ((CheckBox) findViewById(R.id.show_old_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same reveal toggle as the new-password field, applied to the old password.
                oldEt.setTransformationMethod(b ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                oldEt.postInvalidate();
                CharSequence text = oldEt.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.submit_btn:
                // Only the new password's length is checked here; the old password is sent as
                // typed.
                if(newEt.getText().toString() == null || newEt.getText().toString().length() < 6) {
                    ToastUtils.showLong(mContext, R.string.new_pwd_min_six);
                    return;
                }
                HashMap<String,String> map = new HashMap<>();
                map.put("userId", UserBean.getInstance().userid);
                map.put("oldPassword",oldEt.getText().toString());
                map.put("newPassword",newEt.getText().toString());
                map.put("appPackName", getPackageName());
                map.put("type", "2");
                NetWorkManager.getInstance().updatePassword(map, new RequestCallback() {

                    @Override
                    public void onSuccess(Object t) {
                        if (t instanceof String){
                            try {
                                JSONObject object = new JSONObject((String)t);
                                // optString turns a numeric retCode into text, so both 0 and "0"
                                // count as success.
                                if ("0".equals(object.optString("retCode"))){
                                    ToastUtils.showSuccShort(mContext,R.string.update_pwd_succ);
                                    // Opens the login screen on top of this one without finishing
                                    // it.
                                    startActivity(new Intent(UpdatePwdActivity.this,LoginActivity.class));
                                }else {
                                    // A reply without a message field shows an empty toast,
                                    // because optString returns an empty string.
                                    String msg = object.optString("message");
                                    ToastUtils.showLong(mContext,msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {
                    }
                });
                break;
            default:
                break;

        }
    }
}
