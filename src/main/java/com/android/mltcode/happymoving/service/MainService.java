/*
 * Runs as a foreground service that keeps the app's platform session going. On creation it
 * registers one receiver for HoinIOT check-in, access and login broadcasts plus the app's own
 * user-info and Bluetooth actions. It then starts the automatic login and shows a persistent
 * notification that opens RepeaterActivity. A check-in registers the service as the HoinIOT data
 * listener, after which onResultSuccess reacts to an OfflineMsg by logging out and broadcasting
 * ferace_action_offline with its text. The login flag is static, so getLoginState returns the same
 * value anywhere in the process; the flag is cleared on login failure and set on a user-info
 * change.
 */
package com.android.mltcode.happymoving.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.activity.RegisterOrForgetActivity;
import com.android.mltcode.happymoving.activity.RepeaterActivity;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.protocol.msg.OfflineMsg;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.service.ResultListener;

import java.util.List;

public class MainService extends Service implements ResultListener {

    private static final String TAG = "FeraceService";
    /**
     * Shared by the whole process and not reset when the service is destroyed.
     */
    static boolean isLogSucc = false;
    private static final int NOTIFICATION_ID = 1;
    private BluetoothAdapter mBluetoothAdapter;
    private String mSn;
    private Context mContext;
    private NotificationManager mNotificationManager;

    /**
     * Nothing in this class sets this to true, so every check-in broadcast calls login() again.
     */
    private boolean isCheckInSuccess = false;
    /**
     * Built with the looper of the thread that creates the service, so handleMessage runs on that
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(mContext, RegisterOrForgetActivity.class);
                    intent.putExtra("registOrForget", 3);
                    // NEW_TASK is needed because the activity is started from a service context,
                    // not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Receivers are registered before login(), so broadcasts that login causes from this point
        // on reach mReceiver.
        registerReceivers();
        login();
        startForeground();
    }

    private void registerReceivers() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HoinIOT.ACTION_CHECKIN);
        intentFilter.addAction(HoinIOT.ACTION_ACCESS);
        intentFilter.addAction(HoinIOT.ACTION_LOGIN_SUCC);
        intentFilter.addAction(HoinIOT.ACTION_LOGOUT);
        intentFilter.addAction(HoinIOT.ACTION_LOGIN_FAIL);

        intentFilter.addAction("ferace_action_user_info_change");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("ferace_action_ble_bond_state_changed");

        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it; system broadcasts such as the Bluetooth state change still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
    }

    public static boolean getLoginState() {
        return isLogSucc;
    }

    public static void setLoginState(boolean isLogSucc) {
        MainService.isLogSucc = isLogSucc;
    }

    private void startForeground() {
        Notification notification = createAppNotification().build();
        // This assignment replaces any flags the builder set, leaving only the ongoing flag, so
        // the user cannot swipe the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        startForeground(NOTIFICATION_ID, notification);
    }

    private NotificationCompat.Builder createAppNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        final Intent resultIntent = new Intent(this, RepeaterActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Newer Android versions require a mutability flag here; tapping the notification launches
        // RepeaterActivity through its launcher action and category.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id 111 must match the id given to the builder below; creating a channel that
            // already exists does not add a second one.
            String channelId = "111";
            String channelName = "MainService";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            mNotificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "111");
        builder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.application_state))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setLargeIcon(BitmapFactory.decodeResource(App.getAPP().getResources(), R.drawable.icon))
                .setContentIntent(resultPendingIntent);
        return builder;
    }

    // 登录平台
    private void login() {
        App.mHoinIOT.autoLogin();
    }

    public void onResultSuccess(List<ReciveMsg> data) {
        // A null or empty list is logged and ignored; null elements are skipped below.
        if (data == null || data.isEmpty()) {
            DebugLogger.e(TAG, "data is Empty!!!");
            return;
        }
        for (ReciveMsg msg : data) {
            if (msg != null) {
                if (msg instanceof OfflineMsg) {// 设备离线
                    if (App.mHoinIOT != null) {
                        // Logout is skipped when no HoinIOT instance exists, but the broadcast is
                        // still sent.
                        App.mHoinIOT.logout();
                    }
                    OfflineMsg offlineMsg = (OfflineMsg) msg;
                    // Each OfflineMsg in the list produces its own broadcast carrying its content
                    // text.
                    Intent intent = new Intent("ferace_action_offline");
                    intent.putExtra("content", offlineMsg.content);
                    mContext.sendBroadcast(intent);
                }
            }
        }
    }

    public void onResultFeilad(String msg) {

    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(HoinIOT.ACTION_CHECKIN)) {
                if (!isCheckInSuccess) {
                    login();
                }
                // Registers this service for HoinIOT results on every check-in; this registration
                // is what routes OfflineMsg to onResultSuccess.
                App.mHoinIOT.registerDataChangeListener(MainService.this);
            } else if (action.equals(HoinIOT.ACTION_ACCESS)) {
                String sn = intent.getStringExtra("sn");
                DebugLogger.d(TAG, "----action:" + action);
                DebugLogger.d(TAG, "----sn:" + sn);
                // A missing or empty sn leaves the stored value unchanged.
                if (TextUtils.isEmpty(sn)) {
                    return;
                }
                mSn = sn;
                // The value is also copied to the UserBean singleton so other code can read it.
                UserBean.getInstance().sn = sn;
            } else if (action.equals(HoinIOT.ACTION_LOGIN_SUCC)) { // 登录平台成功回调
                // A successful login does not set the flag itself; the flag becomes true only when
                // ferace_action_user_info_change arrives.
                App.getAPP().getUserDetailInfo();
            } else if (action.equals(HoinIOT.ACTION_LOGIN_FAIL)) {
                setLoginState(false);
            } else if (action.equals("ferace_action_user_info_change")) {
                setLoginState(true);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            }
        }
    };

    @Override
    public void onDestroy() {
        stopForeground(true);
        // Undoes the registration made in onCreate; stopForeground(true) above also removes the
        // notification.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
