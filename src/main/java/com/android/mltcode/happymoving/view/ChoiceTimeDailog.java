/*
 * An AlertDialog holding the package's TimePicker: initValue presets the wheels, showDialog shows
 * the dialog, and OK passes the wheel positions to the subclass's onTimeChosen.
 */
package com.android.mltcode.happymoving.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with the hour and minute wheels of TimePicker. OK hands the chosen time to
 * onTimeChosen.
 */
public abstract class ChoiceTimeDailog extends AlertDialog {
    /**
     * Kept as a field so that initValue can set the wheels after construction and the OK handler
     * can read them when clicked.
     */
    private final TimePicker timePicker;

    public ChoiceTimeDailog(Context context, int titleRes) {
        super(context);
        setTitle(titleRes);
        timePicker = new TimePicker(context);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onTimeChosen(timePicker.getHour(), timePicker.getMinute());
            }
        });
        // With a null listener, Cancel only dismisses the dialog and reports nothing.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void initValue(int hour, int minute) {
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
    }

    public void showDialog() {
        show();
    }

    protected abstract void onTimeChosen(int hour, int minute);
}
