/*
 * Forwards call and message events to the first MainActivity found in ActivityCollector, calling
 * its public methods through reflection. Message notices first check the user's switch for that
 * message type, while hang-ups are always forwarded. Reflection errors are printed and dropped,
 * and nothing is sent when no MainActivity is in the list.
 */
package com.android.mltcode.happymoving.notice;

import android.app.Activity;

import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.happymoving.activity.MainActivity;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.utils.ActivityCollector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NoticeUtils {
    public static void sendMessageNotice(MessageMode mode, String text) {
        // The notice is sent only when the stored switch for this mode is ON.
        if (!opened(mode))
            return;
        // Caps the text at 67 characters: an 80-character message keeps its first 67.
        if (text.length() > 67)
            text = text.substring(0, 67);
        List<Activity> activities = ActivityCollector.activities;
        for (Activity activity : activities) {
            if (activity instanceof MainActivity) {
                Class<?> cls = activity.getClass();
                try {
                    Method method = cls.getMethod("sendMessageNotice", MessageMode.class, String.class);
                    method.invoke(activity, mode, text);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Only the first MainActivity in the list receives the notice.
                break;
            }
        }
    }

    /**
     * The first stored switch whose type matches the mode decides. A missing list or no entry for
     * the mode counts as off.
     */
    private static boolean opened(MessageMode mode) {
        List<MsgSwith> switches = Settings.bracelet().getObject("key_msg_switch");
        if (switches != null) {
            for (MsgSwith sw : switches) {
                if (sw.getType() == mode) {
                    if (sw.getMode() == SwithMode.ON)
                        return true;
                    else
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * There is no switch check, so hang-ups reach MainActivity whenever it is in the list.
     */
    public static void sendHangUp(CallStatusMode mode) {
        List<Activity> activities = ActivityCollector.activities;
        for (Activity activity : activities) {
            if (activity instanceof MainActivity) {
                Class<?> cls = activity.getClass();
                try {
                    Method method = cls.getMethod("sendHangupCall", CallStatusMode.class);
                    method.invoke(activity, mode);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
