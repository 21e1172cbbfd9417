/*
 * Walks a user through a three-step profile form, then sends nickname, birthday, sex, height,
 * weight and an optional head photo URL to the server. curStep picks the visible panel. The next
 * button checks the current step before advancing, while the back key and the title bar's back
 * action step back. A picked photo is previewed with Glide, compressed by Luban and uploaded, and
 * the returned URL is kept in headUrl for the final request. When the update succeeds, the same
 * values are copied into the UserBean singleton and the screen closes.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.android.mltcode.happymoving.utils.PhotoPicker;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.android.mltcode.happymoving.utils.luban.Luban;
import com.android.mltcode.happymoving.utils.luban.OnCompressListener;
import com.android.mltcode.happymoving.view.BaseScaleView;
import com.android.mltcode.happymoving.view.ChoiceDateDailog;
import com.android.mltcode.happymoving.view.HorizontalScaleScrollView;
import com.bumptech.glide.Glide;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人中心
 */
public class CompleteMaterialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Three step panels; changeStepView keeps exactly one of them visible for steps 1 to 3.
     */
    private View step1_layout, step2_layout, step3_layout;
    private EditText nick_name_et;
    private TextView birthday_tv;
    private RadioGroup sex_radio_group;
    private ImageView ivHead;
    private TextView height_tv, weight_tv;
    private Button next_btn;

    /**
     * Current step, from 1 to 3. changeStepView writes it, and both back handlers decrement it
     * before calling changeStepView.
     */
    private int curStep = 1;

    private HorizontalScaleScrollView selected_height_view, selected_weight_view;

    /**
     * Compressed copy of the last picked photo. It is passed to PathUtil.deleteFile before the
     * next pick is processed.
     */
    private String mLocImagePath; //上传本地图片路径
    /**
     * Server URL of the uploaded head photo. It stays null until an upload returns retCode "0",
     * and while it is empty updateUserInfo leaves photoId out.
     */
    private String headUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_material);
        step1_layout = findViewById(R.id.step1_layout);
        step2_layout = findViewById(R.id.step2_layout);
        step3_layout = findViewById(R.id.step3_layout);
        next_btn = findViewById(R.id.next_btn);
        changeStepView(curStep);

        nick_name_et = findViewById(R.id.nick_name_et);
        birthday_tv = findViewById(R.id.birthday_tv);
        sex_radio_group = findViewById(R.id.sex_radio_group);

        height_tv = findViewById(R.id.height_tv);
        weight_tv = findViewById(R.id.weight_tv);
        selected_height_view = findViewById(R.id.selected_height_view);
        selected_weight_view = findViewById(R.id.selected_weight_view);
        selected_height_view.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScaleScroll(int scale) {
                // Copies the scale's integer into the text view, so 170 becomes "170".
                // updateUserInfo later reads height and weight from these text views, not from the
                // scale views.
                height_tv.setText(String.format("%d",scale));
            }
        });
        selected_weight_view.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScaleScroll(int scale) {
                weight_tv.setText(String.format("%d",scale));
            }
        });

        next_btn.setOnClickListener(this);
        // Male is preselected, so the form has a sex set without any user action.
        sex_radio_group.check(R.id.sex_male_btn);
        birthday_tv.setOnClickListener(this);
        ivHead = findViewById(R.id.user_head_iv);
        ivHead.setOnClickListener(this);
    }

    /**
     *	1,2,3
     * @param step
     */
    private void changeStepView(int step){
        // The title bar listener is rebuilt on every step change so the title shows the step
        // number. Its back action decrements curStep first, then redraws, and does nothing at step
        // 1.
        initTitleBar(getString(R.string.complete_material, String.format("%d", step)), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (curStep > 1) {
                    changeStepView(--curStep);
                }
            }
        });
        this.curStep = step;
        // Values outside 1 to 3 are still stored in curStep but change no panel, because the
        // switch has no case for them.
        switch (step){
            case 1:
                step1_layout.setVisibility(View.VISIBLE);
                step2_layout.setVisibility(View.GONE);
                step3_layout.setVisibility(View.GONE);
                next_btn.setText(R.string.next);
                break;
            case 2:
                step1_layout.setVisibility(View.GONE);
                step2_layout.setVisibility(View.VISIBLE);
                step3_layout.setVisibility(View.GONE);
                next_btn.setText(R.string.next);
                break;
            // Step 3 relabels the button as finish. It has no break and falls into default, which
            // only breaks.
            case 3:
                step1_layout.setVisibility(View.GONE);
                step2_layout.setVisibility(View.GONE);
                step3_layout.setVisibility(View.VISIBLE);
                next_btn.setText(R.string.finish);
            default:
                break;
        }
    }

    /**
     * Returns whether onClick may advance. Steps 1 and 2 only check that the nickname or birthday
     * text is non-empty, and show a toast otherwise. Step 3 starts the server update and returns
     * false, so curStep never goes past 3; the activity closes from the update callback instead.
     */
    private boolean checkCurStepCompleted(){
        switch (curStep){
            case 1:
                if(TextUtils.isEmpty(nick_name_et.getText().toString())){
                    ToastUtils.showShort(getApplicationContext(), R.string.entry_nickname);
                    return false;
                }
                return true;
            case 2:
                if(TextUtils.isEmpty(birthday_tv.getText().toString())){
                    ToastUtils.showShort(getApplicationContext(),R.string.hint_birthday);
                    return false;
                }
                return true;
            case 3:
                updateUserInfo();
                return false;

        }
        return true;
    }

    private void showChoiceDateDailog(){
        new ChoiceDateDailog(this, R.string.birthday) {
            @Override
            protected void onDateChosen(String year, String month, String day) {
                // The date is joined with hyphens, so "1990", "5", "12" gives "1990-5-12". Step 2
                // only checks that this text is non-empty.
                birthday_tv.setText(String.format("%s-%s-%s", year, month, day));
            }
        }.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed at every step. It steps back when above step 1 and is swallowed at step
        // 1, so this key never reaches the default handling that would close the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(curStep > 1){
                changeStepView(--curStep);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                if (checkCurStepCompleted()) {
                    changeStepView(++curStep);
                }
                break;
            case R.id.user_head_iv:
                // Opens the single-photo picker with the camera enabled, under request code 1,
                // which onActivityResult matches.
                PhotoPicker.create()
                        .showCamera(true)
                        .single()
                        .start(this, 1);
                break;
            case R.id.birthday_tv:
                showChoiceDateDailog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only request code 1 with data is handled. The picker returns paths under
        // "select_result", and only the first path is used.
        if (requestCode == 1 && data != null) {
            ArrayList<String> filePaths = data.getStringArrayListExtra("select_result");
            if (null != filePaths && !filePaths.isEmpty()) {
                PathUtil.deleteFile(mLocImagePath);
                final String path = filePaths.get(0);
                // The progress dialog opened here is closed by the compression error callback or
                // by either upload callback.
                DialogUtil.showProgress(this, R.string.loading);

                Glide.with(mContext).load(path).into(ivHead);
                Luban.get(this)
                        .load(path)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                DebugLogger.d(TAG, "Luban_onStart");
                            }

                            @Override
                            public void onSuccess(File file) {
                                DebugLogger.d(TAG, "Luban_onSuccess");
                                mLocImagePath = file.getAbsolutePath();
                                uploadFile(mLocImagePath);
                            }

                            @Override
                            public void onError(Throwable e) {
                                DebugLogger.d(TAG, "Luban_onError");
                                DialogUtil.closeProgress();
                            }
                        }).launch();
            }
        }
    }

	/**
     * 上传图片
     */
    private void uploadFile(String imagePath) {
        // Posts the compressed file under the "p_appPic" key for the current user id. The response
        // string is parsed as JSON: retCode "0" stores its url in headUrl, and any other code
        // shows a failure toast. A response that is not a String only closes the dialog.
        NetWorkManager.getInstance().upload("p_appPic", imagePath, UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                DialogUtil.closeProgress();
                if (object instanceof String) {
                    String result = (String) object;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String retCode = jsonObject.optString("retCode");
                        if ("0".equals(retCode)) {
                            headUrl = jsonObject.optString("url");
		                    } else {
		                        ToastUtils.showLong(mContext,R.string.send_fail);
		                        DialogUtil.closeProgress();
		                    }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        DialogUtil.closeProgress();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {
                ToastUtils.showLong(mContext,R.string.send_fail);
                DialogUtil.closeProgress();
            }
        });
    }

    /**
     *更新用户信息
     */
    private void updateUserInfo() {
        // Reads the form straight from the views. Height and weight are whatever text the scale
        // listeners last wrote, and sex is 1 when the male button is checked and 0 otherwise.
        final String nicName = nick_name_et.getText().toString();
        final String birthday = birthday_tv.getText().toString();
        int sex = sex_radio_group.getCheckedRadioButtonId() == R.id.sex_male_btn ? 1 : 0;
        final String height = height_tv.getText().toString();
        final String weight = weight_tv.getText().toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserBean.getInstance().userid);
        params.put("nickName", nicName);
        // photoId is sent only once an upload has returned a URL. If the upload is still pending,
        // the profile is sent without it.
        if(!TextUtils.isEmpty(headUrl)) {
            params.put("photoId", headUrl);
        }
        params.put("sex", String.format("%d", sex));
        params.put("birthday", birthday);
        params.put("weight", weight);
        params.put("height", height);
        // On retCode "0", the sent values are copied into UserBean and the activity finishes; sex
        // is stored as "1" or "0", and photoUrl takes headUrl even when it is null. Any other code
        // shows the server message, and the user stays on step 3. A null response returns without
        // any message.
        NetWorkManager.getInstance().update(params, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
            	DialogUtil.closeProgress();
                if (object == null) {
                    return;
                }
                try {
                    String result = (String) object;
                    JSONObject jsonObject = new JSONObject(result);
                    String retCode = jsonObject.optString("retCode");
                    String retMsg = jsonObject.optString("message");
                    if ("0".equals(retCode)) {
		                    UserBean.getInstance().birthday = birthday;
		                    UserBean.getInstance().weight = weight;
                        UserBean.getInstance().height = height;
		                    UserBean.getInstance().sex = String.valueOf(sex);
                        UserBean.getInstance().userName = nicName;
		                    UserBean.getInstance().photoUrl = headUrl;
		                    finish();
                    } else {
		                    ToastUtils.showLong(mContext, retMsg);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError serverError) {
                ToastUtils.showLong(mContext, R.string.send_fail);
            }
        });
    }
}
