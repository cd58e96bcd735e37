/*
 * Builds, without showing, an alert dialog with a message, a confirm button and a cancel button;
 * back presses and outside touches don't close it.
 */
package com.netease.mpay.oversea.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A question with a confirm and a cancel button. */
public class ConfirmDialogBuilder {
    public static AlertDialog create(Activity activity, CharSequence message, String sure,
                                     DialogInterface.OnClickListener onSure, String cancel,
                                     DialogInterface.OnClickListener onCancel) {
        // The caller must call show() on the returned dialog.
        return new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(sure, onSure).setNegativeButton(cancel, onCancel).create();
    }
}
