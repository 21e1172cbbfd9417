/*
 * At most one progress dialog is held, in a static field: showProgress closes any held one before
 * showing and storing the new one. closeProgress may be called from any thread, because it
 * re-posts itself to the main looper. showMsgDialog does not touch that field and returns its
 * dialog, since its button only calls the listener.
 */
package com.android.mltcode.happymoving.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.view.CustomDialog;

/**
 * The one progress dialog of the app, and a message dialog with one button.
 */
public class DialogUtil {
    /**
     * Bound to the main looper, so closes posted from worker threads run on the thread that owns
     * the dialogs.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Set by showProgress and cleared by closeProgress; null while no progress dialog is held.
     */
    private static Dialog progressDialog;

    /**
     * showMsgDialog calls only onPositiveClick.
     */
    public interface DialogClickListener {
        void onPositiveClick(Dialog dialog);

        void onPositiveClickEd(Dialog dialog, String text);

        void onNegativeClick(Dialog dialog);
    }

    /** Shows a title, a message and one button that calls listener.onPositiveClick. */
    public static Dialog showMsgDialog(Activity activity, int titleRes, int msgRes, int buttonRes,
                                       final DialogClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setContentView(view);
        view.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(titleRes);
        ((TextView) view.findViewById(R.id.dialog_msg)).setText(msgRes);
        // With the cancel button and the view with id view gone, only the OK button stays.
        view.findViewById(R.id.dialog_cancel_btn).setVisibility(View.GONE);
        view.findViewById(R.id.view).setVisibility(View.GONE);
        Button ok = view.findViewById(R.id.dialog_ok_btn);
        ok.setText(buttonRes);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; the listener must dismiss it.
                listener.onPositiveClick(dialog);
            }
        });
        dialog.show();
        return dialog;
    }

    /** Shows the progress dialog with the message, replacing one that is open. */
    public static void showProgress(Activity activity, int msgRes) {
        // Without this, an open older dialog would lose its only reference and could never be
        // closed.
        closeProgress();
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(msgRes));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        progressDialog = dialog;
    }

    /** Closes the progress dialog; from another thread the close runs on the main thread. */
    public static void closeProgress() {
        // Off the main thread the close is only queued, so it returns before the dialog is gone.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    closeProgress();
                }
            });
            return;
        }
        if (progressDialog != null) {
            // The dialog may already be hidden, for example cancelled with the back key; the
            // reference is cleared either way.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
