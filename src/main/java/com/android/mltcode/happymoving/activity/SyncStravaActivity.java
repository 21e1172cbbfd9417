/*
 * Shows whether the user's account is linked to Strava and flips that link with one button:
 * linking calls bindThirdParty and unlinking calls unbindThirdParty, both with the user id and
 * "strava". On a zero retCode it rewrites UserBean's oauth fields, caches UserBean under
 * "key_last_login_lin_info" and redraws. isLinked reads oauthName, so the screen's state follows
 * UserBean.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's Strava link as the API knows it (UserBean's oauth fields, filled from the user info's
 * userOauthList): links or unlinks it through the API.
 */
public class SyncStravaActivity extends BaseActivity implements View.OnClickListener {

    private static final String STRAVA = "strava";

    private TextView tvState;
    private Button btnLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_strava);
        initTitleBar(R.string.strava);
        tvState = findViewById(R.id.strava_state_tv);
        btnLink = findViewById(R.id.strava_link_btn);
        btnLink.setOnClickListener(this);
        showState();
    }

    private boolean isLinked() {
        // The account counts as linked only while oauthName is exactly "strava"; null or any other
        // provider counts as not linked.
        return STRAVA.equals(UserBean.getInstance().oauthName);
    }

    private void showState() {
        if (isLinked()) {
            // nicknameWx holds the linked account's nickname, written from the link reply's
            // "nickname".
            tvState.setText(getString(R.string.strava_linked, UserBean.getInstance().nicknameWx));
            btnLink.setText(R.string.strava_unlink);
        } else {
            tvState.setText(R.string.strava_not_linked);
            btnLink.setText(R.string.strava_link);
        }
    }

    @Override
    public void onClick(View v) {
        // The direction is fixed at the tap, so the callback knows whether it answered a link or
        // an unlink.
        final boolean link = !isLinked();
        DialogUtil.showProgress(this, R.string.loading);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                DialogUtil.closeProgress();
                try {
                    JSONObject jsonObject = new JSONObject((String) o);
                    // getInt throws if retCode is missing or not a number; the catch below then
                    // leads to the sync error toast.
                    if (jsonObject.getInt("retCode") == 0) {
                        // Unlinking reads from an empty object, so each optString falls back to
                        // null and the three fields are cleared.
                        JSONObject data = link ? jsonObject.getJSONObject("data") : new JSONObject();
                        UserBean user = UserBean.getInstance();
                        user.oauthName = data.optString("oauthName", null);
                        user.nicknameWx = data.optString("nickname", null);
                        user.oauthId = data.optString("openid", null);
                        // Caches the updated user under the login-info key before redrawing.
                        Settings.bracelet().putObject("key_last_login_lin_info", user);
                        showState();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when retCode is not 0 or the reply fails to parse.
                ToastUtils.showShort(getApplicationContext(), R.string.sync_error);
            }

            @Override
            public void onFail(ServerError serverError) {
                DialogUtil.closeProgress();
                ToastUtils.showShort(getApplicationContext(), R.string.sync_error);
            }
        };
        if (link) {
            NetWorkManager.getInstance().bindThirdParty(UserBean.getInstance().userid, STRAVA, callback);
        } else {
            NetWorkManager.getInstance().unbindThirdParty(UserBean.getInstance().userid, STRAVA, callback);
        }
    }
}
