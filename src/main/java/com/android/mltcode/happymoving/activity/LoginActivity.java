/*
 * Runs the login screen: it fills the account and password fields from values stored in SPUtils
 * and decrypted with DesUtil, and it starts a login by itself when the launching intent sets
 * autoLogin and both values are present. login() checks the input, shows a progress dialog, queues
 * a 30-second timeout message on mHandler and asks App.mHoinIOT to log in. Results arrive as
 * broadcasts to mReceiver, which is registered at the end of onCreate and unregistered in
 * onDestroy. A success broadcast stores the credentials encrypted, a failure shows the server
 * message, and the user-info-change action cancels the timeout and opens MainActivity.
 */
package com.android.mltcode.happymoving.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.utils.DesUtil;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.android.mltcode.happymoving.view.CircleImageView;
import com.bumptech.glide.Glide;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.utils.SPUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";

	public static final String OPENID_WX = "openid_wx";

	private VideoView mVideoView;
	private EditText etAccount;
	private EditText etPassword;
	private Button btnLogin;
	private CircleImageView ivUserHead;
	private ImageView btnClean;
	/**
	 * Set from the autoLogin extra in onCreate and read only there, to decide whether to trigger
	 * the login button.
	 */
	boolean isAuto;
	private String mAccount;
	private String mPwd;
	private CheckBox cbxShowPsw;
	/**
	 * Set only by the back key, so onDestroy ends the whole process after a back press but not
	 * after the jump to MainActivity.
	 */
	private boolean isKillProcess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setStatusBarHeight();
		mVideoView = findViewById(R.id.videoview);
		etAccount = findViewById(R.id.account_et);
		etPassword = findViewById(R.id.password_et);
		btnLogin = findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(this);
		ivUserHead = findViewById(R.id.user_head_iv);
		btnClean = findViewById(R.id.btn_clean);
		etAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the account field holds text, and hidden
				// again when the field is emptied.
				if (s != null && s.length() > 0) {
					btnClean.setVisibility(View.VISIBLE);
				} else {
					btnClean.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// An empty URL skips Glide, so the avatar keeps its layout image; a URL that fails to load
		// shows default_avatar instead.
		String headUrl = Settings.bracelet().getString("key_last_login_head", "");
		if (!TextUtils.isEmpty(headUrl)) {
			Glide.with(mContext)
					.load(headUrl)
					.error(R.mipmap.default_avatar).into(ivUserHead);
		}
		findViewById(R.id.login_qq_iv).setOnClickListener(this);
		findViewById(R.id.login_wx_iv).setOnClickListener(this);
		findViewById(R.id.login_sina_iv).setOnClickListener(this);
		findViewById(R.id.regist_tv).setOnClickListener(this);
		findViewById(R.id.forget_tv).setOnClickListener(this);
		cbxShowPsw = findViewById(R.id.show_new_pwd);
		cbxShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// A checked box shows the password as plain text; an unchecked one masks it again.
				etPassword.setTransformationMethod(b
						? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
				etPassword.postInvalidate();
				// Changing the transformation method can move the cursor, so the selection is set
				// back to the end of the text.
				Editable editable = etPassword.getText();
				if (editable instanceof Spannable) {
					Spannable sp = (Spannable) editable;
					Selection.setSelection(sp, editable.length());
				}
			}
		});
		Intent intent = getIntent();
		isAuto = intent.getBooleanExtra("autoLogin", false);
		mAccount = SPUtils.getStringValue(mContext, "account");
		mPwd = SPUtils.getStringValue(mContext, "pwd");
		try {
			mPwd = DesUtil.decrypt(mPwd, DesUtil.DES_KEY);
		} catch (Exception e) {
			// a password kept in plain text by an earlier version is used as it is
		}
		if (!TextUtils.isEmpty(mPwd)) {
			etPassword.setText(mPwd);
		}
		try {
			// If decryption throws, setText is skipped and the field stays empty, while mAccount
			// keeps the stored value as it was read.
			mAccount = DesUtil.decrypt(mAccount, DesUtil.DES_KEY);
			etAccount.setText(mAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isAuto && !TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mPwd)) {
			// This goes through onClick, so the network check applies and an offline device gets a
			// toast instead of a login; login() then reads the fields, not mAccount.
			onClick(btnLogin);
		}
		registerReceivers();
	}


	@SuppressLint("ResourceType")
	private void initVideo() {
		// Stretches the VideoView over the whole RelativeLayout and plays the raw login_bg
		// resource in a loop; on any error it hides the view.
		mVideoView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		try {
			mVideoView.setLayoutParams(layoutParams);
			String path = "android.resource://" + getPackageName() + "/" + R.raw.login_bg;
			mVideoView.setVideoURI(Uri.parse(path));
			mVideoView.requestFocus();
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					//循环播放
					mVideoView.start();
				}
			});
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mVideoView.setVisibility(View.GONE);
					// Returning false does not mark the error as handled, so the framework
					// continues its default error handling.
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			mVideoView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isKillProcess = true;
			finish();
			// Consuming the key here means the default back handling of super.onKeyDown does not
			// run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// The network check comes first, so every click, including the clear button, does nothing
		// but toast while offline.
		if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.toastMessage(getApplication(), R.string.network_not_available, R.mipmap.ic_conn_fail);
			return;
		}
		Intent intent;
		switch (view.getId()) {
			case R.id.login_btn:
				login();
				break;
			case R.id.btn_clean:
				etAccount.setText("");
				break;
			case R.id.regist_tv:
				intent = new Intent(mContext, RegisterOrForgetActivity.class);
				// Both registering (2) and recovering a password (1) use request code 0, so
				// onActivityResult handles their results the same way.
				intent.putExtra("registOrForget", 2);
				startActivityForResult(intent, 0);
				break;
			case R.id.forget_tv:
				intent = new Intent(mContext, RegisterOrForgetActivity.class);
				intent.putExtra("registOrForget", 1);
				startActivityForResult(intent, 0);
				break;
			default:
		}
	}

	private void login() {
		mAccount = etAccount.getText().toString();
		mPwd = etPassword.getText().toString();
		if (TextUtils.isEmpty(mAccount)) {
			ToastUtils.showShort(mContext, R.string.empty_phone_number);
			return;
		} else if (mAccount.length() < 10) {
			ToastUtils.showShort(mContext, R.string.input_phone_correct);
			return;
		} else if (TextUtils.isEmpty(mPwd)) {
			ToastUtils.showShort(mContext, R.string.please_empty_pwd);
			return;
		}
		DialogUtil.showProgress(this, R.string.loging);
		// After 30000 ms the handler closes the progress dialog and shows login_timeout, unless a
		// failure or user-info-change broadcast removes the message first.
		mHandler.sendEmptyMessageDelayed(LOGIN_TIMEOUT, 30000);
		App.mHoinIOT.loginByUid(mAccount, mPwd);
		SPUtils.setBooleanValue(mContext, "_is_pwd_login", false);
	}

	/**
	 * Used as the message what value; mHandler handles no other message.
	 */
	private final int LOGIN_TIMEOUT = 0;
	/**
	 * Built without a Looper argument, so it runs on the thread that creates the activity, the
	 * main thread, and may touch the UI.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == LOGIN_TIMEOUT) {
				DialogUtil.closeProgress();
				ToastUtils.showLong(LoginActivity.this, R.string.login_timeout);
			}
		}
	};

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(HoinIOT.ACTION_ACCESS)) {
				DebugLogger.d(TAG, "sn:" + intent.getStringExtra("sn"));
			} else if (action.equals(HoinIOT.ACTION_LOGIN_SUCC)) {
				// mAccount and mPwd hold the values login() read from the fields; both are saved
				// encrypted, and only when both are non-empty.
				String account = DesUtil.encrypt(mAccount, DesUtil.DES_KEY);
				String pwd = mPwd;
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
					SPUtils.setStringValue(mContext, "account", account);
					SPUtils.setStringValue(mContext, "pwd", DesUtil.encrypt(pwd, DesUtil.DES_KEY));
				}
			} else if (action.equals(HoinIOT.ACTION_LOGIN_FAIL)) {
				// The progress dialog closes and the pending timeout is cancelled, so the failure
				// message is not followed by a timeout toast.
				mHandler.removeMessages(LOGIN_TIMEOUT);
				DialogUtil.closeProgress();
				String message = intent.getStringExtra("message");
				ToastUtils.showLong(mContext, message);
			} else if (action.equals("ferace_action_user_info_change")) {
				mHandler.removeMessages(LOGIN_TIMEOUT);
				DialogUtil.closeProgress();
				jumpMain();
			}
		}
	};

	/**
	 * 注册广播
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(HoinIOT.ACTION_ACCESS);
		filter.addAction(HoinIOT.ACTION_LOGIN_SUCC);
		filter.addAction(HoinIOT.ACTION_LOGIN_FAIL);
		filter.addAction("ferace_action_user_info_change");
		// From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED keeps broadcasts from other
		// apps from reaching this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	private void jumpMain() {
		startActivity(new Intent(mContext, MainActivity.class));
		// Finishing here takes the login screen off the back stack, and isKillProcess stays false,
		// so onDestroy does not kill the process.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fills both fields from the account and password extras; the user still has to press
		// login.
		if (resultCode == RESULT_OK && requestCode == 0) {
			if (data != null) {
				String account = data.getStringExtra("account");
				String pwd = data.getStringExtra("password");
				etAccount.setText(account);
				etPassword.setText(pwd);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(mReceiver);
		if(isKillProcess) {
			// Reached only after a back press and after the receiver is unregistered; it ends the
			// app's whole process, not just this screen.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
