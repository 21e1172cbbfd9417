/*
 * Profile hub screen. It shows the current user's name, account identifier and avatar from the
 * UserBean singleton, and opens other screens when rows are tapped. The user data is read again on
 * every onResume, so changes made on the screens it opens show up on return. The help row is
 * hidden when ContextUtil.isShowHelp returns false.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.view.CircleImageView;
import com.bumptech.glide.Glide;

public class MyActivity extends BaseActivity implements  View.OnClickListener {

    private CircleImageView userHead;
    private TextView nickName,phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initTitleBar(R.string.my);
        initView();
        setupView();
    }
    private void initView(){
        userHead=(CircleImageView)findViewById(R.id.device_head_iv);
        nickName=(TextView)findViewById(R.id.tv_nick_name1);
        phone=(TextView)findViewById(R.id.tv_phoneid);
        findViewById(R.id.my_device_rl).setOnClickListener(this);
        findViewById(R.id.feedback_rl).setOnClickListener(this);
        findViewById(R.id.cjwt_rl).setOnClickListener(this);
        findViewById(R.id.settings_rl).setOnClickListener(this);
        findViewById(R.id.sync_third_rl).setOnClickListener(this);
        // The help row gets its listener above and is only hidden afterwards. A view set to GONE
        // receives no taps, so its case in onClick is then unreachable.
        View cjwt = findViewById(R.id.cjwt_rl);
        if(!ContextUtil.isShowHelp(getApplicationContext()))
            cjwt.setVisibility(View.GONE);
    }
    private void setupView(){
        // Both onCreate and onResume call this, so the first display reads the user data twice.
        updateInfo();
    }
    private void updateInfo(){
        nickName.setText(UserBean.getInstance().userName);
        phone.setText(getString(R.string.account_value, TextUtils.isEmpty(UserBean.getInstance().mobileNo)?(TextUtils.isEmpty(UserBean.getInstance().email)?UserBean.getInstance().userid:UserBean.getInstance().email):UserBean.getInstance().mobileNo));
        // Uses the base class's mContext. If the photo URL fails to load, the default_avatar image
        // is shown.
        Glide.with(mContext).load(UserBean.getInstance().photoUrl).error(R.mipmap.default_avatar).into(userHead);
    }
    @Override
    public void onClick(View v) {
        // Each handled row opens its screen as a new activity. Ids with no case are ignored.
        switch (v.getId()){
            case R.id.my_device_rl:
                startActivity(new Intent(this,AccountActivity.class));
                break;
            case R.id.feedback_rl:
                startActivity(new Intent(this,FeedBackActivity.class));
                break;
            case R.id.cjwt_rl:
                Intent intent = new Intent(mContext,CommonPrombleActivity.class);
                startActivity(intent);
                break;
            case R.id.settings_rl:
                startActivity(new Intent(this,SettingsActivity.class));
                break;
            case R.id.sync_third_rl:
                startActivity(new Intent(this,SyncThirdListActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes name, account and avatar each time the screen returns to the foreground.
        setupView();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
