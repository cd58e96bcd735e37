/*
 * Holds a title and message for an activity and builds a fresh two-button AlertDialog on each
 * show.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A titled message with a confirm and a cancel button. */
public class MessageDialog {
    private final Activity activity;
    private final String title;
    private final String message;

    public MessageDialog(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    public void show(String positive, DialogInterface.OnClickListener onPositive, String negative,
                     DialogInterface.OnClickListener onNegative, DialogInterface.OnCancelListener onCancel, boolean cancelable) {
        // With cancelable false, back and outside taps do not cancel the dialog, so onCancel never
        // runs and only the buttons close it.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, onPositive).setNegativeButton(negative, onNegative)
                .setOnCancelListener(onCancel).setCancelable(cancelable).show();
    }
}
