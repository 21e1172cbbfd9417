/*
 * A Dialog that uses the ProgressDialog style unless another theme is given, and sets its window
 * gravity to center.
 */
package com.android.mltcode.happymoving.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.android.mltcode.happymoving.R;

public class CustomDialog extends Dialog{

    public CustomDialog(Context context) {
        this(context, R.style.ProgressDialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        // Gravity is changed on the attributes object that the window returns.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
    }
}
