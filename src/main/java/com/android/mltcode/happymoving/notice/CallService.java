/*
 * Listens for phone state broadcasts while the service exists and turns them into call notices and
 * hang-up events sent through NoticeUtils. onCreate registers the receiver and onDestroy removes
 * it, and onBind returns null, so the service is started rather than bound. On ringing, the
 * caller's contact name or number is sent as a call message. On off-hook and idle a hang-up is
 * sent, with API-level checks deciding which broadcasts count. Static flags carry call state from
 * one broadcast to the next.
 */
package com.android.mltcode.happymoving.notice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.R;

public class CallService extends Service {
    public CallService() {
    }

    private final String TAG = "CallService";

    @Override
    public IBinder onBind(Intent intent) {
        DebugLogger.d(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLogger.d(TAG, "onCreate");
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        localIntentFilter.setPriority(Integer.MAX_VALUE);
        // Registered here and unregistered in onDestroy, so broadcasts are handled only while the
        // service exists.
        registerReceiver(phoneStateReceiver, localIntentFilter);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLogger.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        DebugLogger.d(TAG, "onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLogger.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogger.d(TAG, "onDestroy");

        // unregisterReceiver throws when the receiver is not registered; catching the exception
        // lets teardown finish.
        try {
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                doReceivePhone(context, intent);
            }
        }
    };

    public static final String ACTION_CALL = "action.lanvofen.ACTION_CALL";
    public static final String ACTION_CALL_IDLE = "action.lanvofen.ACTION_CALL_IDLE";
    public static final String ACTION_CALL_OFFHOOK = "action.lanvofen.ACTION_CALL_OFFHOOK";
    public static final String EXTRA_INCOMING_NUMBER = "extra.lanvofen.EXTRA_INCOMING_NUMBER";

    /**
     * Set once a ringing call has been reported and cleared when a hang-up is sent; other classes
     * can read it.
     */
    public static boolean isCallin = false;
    /**
     * Only set below API 21, so the idle broadcast that follows an answered call sends no second
     * hang-up.
     */
    private static boolean isOffhook = false;
    public void doReceivePhone(Context context, Intent intent) {
        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
        // The state comes from TelephonyManager when the broadcast is received, not from the
        // intent's extras.
        int state = telephony.getCallState();
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                DebugLogger.i(TAG, "[Broadcast]CALL_STATE_RINGING=" + phoneNumber);
                // On API 21 a ringing broadcast without a number is skipped, so the notice is sent
                // only from a broadcast that carries the number.
                if (Build.VERSION.SDK_INT == 21 && phoneNumber == null)
                    return;
                String nickName = getContactName(phoneNumber);

                isCallin = true;
                // The contact name is shown when found; otherwise the raw number, or no caller when
                // the broadcast has no number.
                String caller = nickName != null ? nickName : phoneNumber;
                NoticeUtils.sendMessageNotice(MessageMode.CALL, caller != null ? String.format("%s:%s", getString(R.string.callin), caller) : getString(R.string.callin));
                // Clears any off-hook mark left over from an earlier call.
                isOffhook = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugLogger.i(TAG, "[Broadcast]CALL_STATE_OFFHOOK=" + phoneNumber);
                // Handled above API 21, or at lower levels only when the broadcast has no number.
                // Below API 21 the answered call is also marked so that the following idle is
                // swallowed.
                if (Build.VERSION.SDK_INT > 21 || phoneNumber == null) {
                    if (Build.VERSION.SDK_INT < 21)
                        isOffhook = true;
                    isCallin = false;
                    NoticeUtils.sendHangUp(CallStatusMode.HANGUP);

                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLogger.i(TAG, "[Broadcast]CALL_STATE_IDLE=" + phoneNumber);
                if (Build.VERSION.SDK_INT > 21 || phoneNumber == null) {
                    // Below API 21, an idle after off-hook only clears the flag, because the
                    // hang-up was already sent at off-hook.
                    if (Build.VERSION.SDK_INT < 21 && isOffhook) {
                        isOffhook = false;
                        return;
                    }

                    isCallin = false;
                    NoticeUtils.sendHangUp(CallStatusMode.HANGUP);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the display name of the first contact matching the number. It returns null for an
     * empty number, when nothing matches, or when both queries fail.
     */
    private String getContactName(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))
            return null;
        ContentResolver cr = getContentResolver();
        String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = cr.query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                    projection, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to the legacy contacts provider
            try {
                cursor = cr.query(
                        Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(phoneNumber)),
                        projection, null, null, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        String nickname = null;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // Column 1 of the projection is the display name.
            nickname = cursor.getString(1);
        }
        // The cursor is closed whether or not a row matched.
        if (cursor != null)
            cursor.close();
        return nickname;
    }
}
