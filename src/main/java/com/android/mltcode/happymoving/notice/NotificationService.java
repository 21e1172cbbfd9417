package com.android.mltcode.happymoving.notice;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The notification collector: once the user has given the app notification access, the system
 * binds it and hands it every posted notification. Those of the apps the band knows go to the band
 * as their MessageMode, any other app's as OTHER, through NoticeUtils (which checks the band's
 * message switches). Ongoing notices (calls, music, transfers) and the app's own stay on the phone;
 * calls reach the band through CallService.
 */
public class NotificationService extends NotificationListenerService {
    private static final String TAG = "NotificationService";
    /** MainActivity and MessagepushActivity get this request code back from the access screen. */
    private static final int REQUEST_CODE_NOTIFICATION_ACCESS = 111;
    private static final Map<String, MessageMode> APPS = new HashMap<>();

    static {
        APPS.put("com.android.mms", MessageMode.SMSS);
        APPS.put("com.tencent.mm", MessageMode.WETCHAT);
        APPS.put("com.tencent.mobileqq", MessageMode.QQ);
        APPS.put("com.taobao.taobao", MessageMode.TAOBAO);
        APPS.put("com.eg.android.AlipayGphone", MessageMode.ALIPAY);
        APPS.put("jp.naver.line.android", MessageMode.LINE);
        APPS.put("com.twitter.android", MessageMode.TWITTER);
        APPS.put("com.skype.raider", MessageMode.SKYPE);
        APPS.put("com.facebook.katana", MessageMode.FACEBOOK);
        APPS.put("com.whatsapp", MessageMode.WHATSAPP);
        APPS.put("com.instagram.android", MessageMode.INSTAGRAM);
        APPS.put("com.linkedin.android", MessageMode.LINKEDIN);
        APPS.put("com.facebook.orca", MessageMode.MESSENGER);
        APPS.put("com.kakao.talk", MessageMode.KAKAOTALK);
        APPS.put("com.google.android.gm", MessageMode.GMAIL);
        APPS.put("com.snapchat.android", MessageMode.SNAPCHAT);
    }

    /** Off while the band takes a new firmware or dial (OtaActivity). */
    public static boolean isReceiveNotice = true;
    /** True while the system has the collector running. */
    private static boolean running;

    /** Whether the user has given the app notification access. */
    public static boolean isEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null
                && listeners.contains(new ComponentName(context, NotificationService.class).flattenToString());
    }

    /** Opens the system's notification access screen; an activity gets request code 111 back. */
    public static void openNotificationAccess(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_ACCESS);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** With access given and the collector not running, has the system bind it again. */
    public static void ensureCollectorRunning(Context context) {
        if (running || !isEnabled(context)) {
            return;
        }
        ComponentName component = new ComponentName(context, NotificationService.class);
        if (Build.VERSION.SDK_INT >= 24) {
            requestRebind(component);
        } else {
            // Turning the component off and on again makes the system bind it anew.
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        if (!isReceiveNotice || sbn.isOngoing() || getPackageName().equals(pkg)) {
            return;
        }
        MessageMode mode = APPS.get(pkg);
        if (mode == null) {
            mode = pkg.equals(Telephony.Sms.getDefaultSmsPackage(this)) ? MessageMode.SMSS : MessageMode.OTHER;
        }
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        if (TextUtils.isEmpty(text)) {
            text = notification.tickerText;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        DebugLogger.d(TAG, "notice of " + pkg + " as " + mode);
        NoticeUtils.sendMessageNotice(mode, TextUtils.isEmpty(title) ? text.toString() : title + ":" + text);
    }
}
