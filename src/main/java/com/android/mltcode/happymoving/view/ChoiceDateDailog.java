package com.android.mltcode.happymoving.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with the year, month and day wheels of DatePicker. OK hands the chosen date to
 * onDateChosen as "yyyy", "MM" and "dd".
 */
public abstract class ChoiceDateDailog extends AlertDialog {

    public ChoiceDateDailog(Context context, int titleRes) {
        super(context);
        setTitle(titleRes);
        final DatePicker datePicker = new DatePicker(context);
        setView(datePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDateChosen(datePicker.getYearString(), datePicker.getMonthString(), datePicker.getDayString());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    protected abstract void onDateChosen(String year, String month, String day);
}
