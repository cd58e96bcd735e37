/*
 * Wraps one non-cancelable AlertDialog whose OK button calls an optional listener. The static
 * create and make methods build it from an error or plain text, and a second create overload
 * passes a two-button question to ConfirmDialogBuilder.
 */
package com.netease.mpay.oversea.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.oversea.network.ApiError;

/** A message with one confirm button; an error shows its message. */
public class ConfirmDialog {
    private final AlertDialog dialog;

    private ConfirmDialog(Activity activity, String message, final ConfirmListener listener) {
        // Since the dialog cannot be cancelled and only show is exposed, OK is the one way it
        // closes, and onConfirm is the one exit the caller hears about.
        dialog = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                }).create();
    }

    public static ConfirmDialog create(Activity activity, ApiError error, ConfirmListener listener) {
        // A null error shows an empty message rather than failing.
        return new ConfirmDialog(activity, error == null ? "" : error.message, listener);
    }

    public static ConfirmDialog create(Activity activity, String message) {
        // With no listener, OK only closes the dialog.
        return new ConfirmDialog(activity, message, null);
    }

    public static ConfirmDialog make(Activity activity, String message) {
        return create(activity, message);
    }

    public void show() {
        dialog.show();
    }

    /** A question with a confirm and a cancel button. */
    public static AlertDialog create(Activity activity, String message, String sure, DialogInterface.OnClickListener onSure,
                                     String cancel, DialogInterface.OnClickListener onCancel) {
        return ConfirmDialogBuilder.create(activity, message, sure, onSure, cancel, onCancel);
    }
}
