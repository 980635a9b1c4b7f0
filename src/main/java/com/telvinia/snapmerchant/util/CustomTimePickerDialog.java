package com.telvinia.snapmerchant.util;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker of the working-hours fields (sign-up and store profile): a TimePickerDialog
 * whose Clear button the callers add.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
