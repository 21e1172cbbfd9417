package com.lanvofen.commcenter.iot;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.mltcode.happymoving.utils.DesUtil;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.network.NetworkCenter;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.service.ResultListener;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.SPUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the IoT platform: the link, the device check-in, the user login, uploads and
 * the platform's pushes. The platform address and the app's protocol class are manifest
 * meta-data (META_HOST, META_PORT, META_PROTOCOL).
 */
public class HoinIOT {

	public static final String ACTION_CHECKIN = "com.hoin.action.CHECKIN";
	/** Extra "sn": the user's sn on the platform. Comes before ACTION_LOGIN_SUCC. */
	public static final String ACTION_ACCESS = "com.hoin.action.ACCESS";
	public static final String ACTION_LOGIN_SUCC = "com.hoin.action.LOGIN_SUCC";
	/** Extra "message": why the login failed. */
	public static final String ACTION_LOGIN_FAIL = "com.hoin.action.LOGIN_FAIL";
	public static final String ACTION_LOGOUT = "com.hoin.action.LOGOUT";

	public static final String META_HOST = "com.lanvofen.commcenter.HOST";
	public static final String META_PORT = "com.lanvofen.commcenter.PORT";
	public static final String META_PROTOCOL = "com.lanvofen.commcenter.PROTOCOL";

	/** The credentials of the last successful login, for autoLogin; the password DesUtil-encrypted. */
	private static final String KEY_UID = "hoin_uid";
	private static final String KEY_PWD = "hoin_pwd";

	private static HoinIOT instance;

	private final Context mContext;
	private final List<ResultListener> mListeners = new CopyOnWriteArrayList<>();
	private Protocol mProtocol;
	private boolean mCheckedIn;

	private HoinIOT(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized HoinIOT getInstance(Context context) {
		if (instance == null) {
			instance = new HoinIOT(context);
		}
		return instance;
	}

	/** Reads the settings, loads the protocol, opens the link and checks the device in. */
	public void initialize(InitializeListener listener) {
		try {
			Bundle meta = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			String protocol = meta.getString(META_PROTOCOL);
			mProtocol = protocol == null ? new Protocol(mContext)
					: (Protocol) Class.forName(protocol).getConstructor(Context.class).newInstance(mContext);
			mCheckedIn = false;
			NetworkCenter.getInstance().start(mContext, meta.getString(META_HOST), meta.getInt(META_PORT),
					mLinkCallback);
		} catch (Exception e) {
			CommCenterLog.e("HoinIOT", "initialize failed: " + e);
			listener.onInitializeFailure();
			return;
		}
		checkIn(513);
		listener.onInitializeSuccess();
	}

	/** Logs in again with the credentials of the last successful login, if any are kept. */
	public void autoLogin() {
		String account = SPUtils.getStringValue(mContext, KEY_UID);
		String pwd = SPUtils.getStringValue(mContext, KEY_PWD);
		try {
			pwd = DesUtil.decrypt(pwd, DesUtil.DES_KEY);
		} catch (Exception e) {
			// a password kept in plain text by an earlier version is used as it is
		}
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
			loginByUid(account, pwd);
		}
	}

	/** User login: ACTION_ACCESS then ACTION_LOGIN_SUCC, or ACTION_LOGIN_FAIL. */
	public void loginByUid(final String account, final String pwd) {
		if (mProtocol == null) {
			return;
		}
		ensureLink();
		NetworkCenter.getInstance().send(512, mProtocol.makeUserLoginPacket(account, pwd), new Result() {
			@Override
			public void onNetResult(int code, int type, byte[] data) {
				StringBuffer text = new StringBuffer();
				if (data != null) {
					new RecPacketOper(data, data.length).readSpecialStrW_utf8(text);
				}
				if (code >= 0) {
					SPUtils.setStringValue(mContext, KEY_UID, account);
					SPUtils.setStringValue(mContext, KEY_PWD, DesUtil.encrypt(pwd, DesUtil.DES_KEY));
					broadcast(new Intent(ACTION_ACCESS).putExtra("sn", text.toString()));
					broadcast(new Intent(ACTION_LOGIN_SUCC));
				} else {
					broadcast(new Intent(ACTION_LOGIN_FAIL).putExtra("message",
							text.length() > 0 ? text.toString() : "platform unreachable (" + code + ")"));
				}
			}
		});
	}

	/** Checks the device in again, now with its device id. */
	public void loginByDeviceId() {
		if (mProtocol != null) {
			checkIn(NetworkCenter.getInstance().isLinkRequested() ? 512 : 513);
		}
	}

	/** Leaves the session, forgets the kept credentials and closes the link; ACTION_LOGOUT. */
	public void logout() {
		SPUtils.setStringValue(mContext, KEY_UID, "");
		SPUtils.setStringValue(mContext, KEY_PWD, "");
		if (mProtocol != null && NetworkCenter.getInstance().isLinkRequested()) {
			NetworkCenter.getInstance().send(514, mProtocol.makeLogoutPacket(), null);
		} else {
			mLinkCallback.onLinkDown(true);
		}
	}

	/** True while the link is up and the device is checked in. */
	public boolean isConnect() {
		return mCheckedIn && NetworkCenter.getInstance().isLinkUp();
	}

	public void registerDataChangeListener(ResultListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/** Sends a ready frame; the result gets the platform's reply: code >= 0 accepted, < 0 failed. */
	public void sendSocketData(byte[] frame, INetResult result) {
		if (mProtocol != null) {
			ensureLink();
		}
		NetworkCenter.getInstance().send(512, frame, result);
	}

	private void ensureLink() {
		if (!NetworkCenter.getInstance().isLinkRequested()) {
			checkIn(513);
		}
	}

	private void checkIn(int what) {
		NetworkCenter.getInstance().send(what, mProtocol.makeLoginPacket(), new Result() {
			@Override
			public void onNetResult(int code, int type, byte[] data) {
				if (code >= 0) {
					mCheckedIn = true;
					broadcast(new Intent(ACTION_CHECKIN));
				}
			}
		});
	}

	private void broadcast(Intent intent) {
		mContext.sendBroadcast(intent.setPackage(mContext.getPackageName()));
	}

	private final NetworkCenter.Callback mLinkCallback = new NetworkCenter.Callback() {
		@Override
		public void onFrame(short msgId, byte[] body) {
			if (msgId != Protocol.MSG_PUSH) {
				return;
			}
			List<ReciveMsg> msgs = null;
			String error = null;
			try {
				msgs = mProtocol.decodeRecivePacket(body);
			} catch (RuntimeException e) {
				error = String.valueOf(e);
			}
			for (ResultListener listener : mListeners) {
				if (error == null) {
					listener.onResultSuccess(msgs);
				} else {
					listener.onResultFeilad(error);
				}
			}
		}

		@Override
		public void onLinkDown(boolean loggedOut) {
			boolean wasCheckedIn = mCheckedIn;
			mCheckedIn = false;
			if (loggedOut) {
				broadcast(new Intent(ACTION_LOGOUT));
			} else if (wasCheckedIn) {
				checkIn(513);
			}
		}
	};

	/** A result called in this process. */
	private abstract static class Result implements INetResult {
		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
