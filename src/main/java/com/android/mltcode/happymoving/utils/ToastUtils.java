/*
 * Wrappers over Toast.makeText for resource ids and strings. toastMessage builds its own text view
 * with an icon instead of using the platform layout. Each call creates and shows a new toast, and
 * nothing cancels an earlier one, so quick repeats queue up.
 */
package com.android.mltcode.happymoving.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mltcode.happymoving.R;

public class ToastUtils {

    public static void showShort(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static void show(Context context, int textRes, int duration) {
        // The duration is passed on unchecked.
        Toast.makeText(context, textRes, duration).show();
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** A short toast with the success icon. */
    public static void showSuccShort(Context context, int textRes) {
        toastMessage(context, textRes, R.mipmap.ic_conn_succ);
    }

    /** A short toast with the icon left of the text. */
    public static void toastMessage(Context context, int textRes, int iconRes) {
        TextView view = new TextView(context);
        view.setText(textRes);
        // The icon is drawn at its intrinsic size on the left; 0 for the other sides means no
        // drawable there.
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // This value and the paddings below are pixels, not dp, so they look smaller on denser
        // screens.
        view.setCompoundDrawablePadding(16);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(32, 24, 32, 24);
        // ARGB: opaque white text on black at 0xcc/0xff, about 80% opacity.
        view.setTextColor(0xffffffff);
        view.setBackgroundColor(0xcc000000);
        // A toast built with new has no view of its own, so setView is required before show.
        Toast toast = new Toast(context);
        toast.setView(view);
        // Always short, whatever the caller wants.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
