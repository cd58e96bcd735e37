/*
 * Keeps at most one non-cancelable progress dialog in a single shared instance whose methods
 * synchronize on it.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/** The one loading spinner of the account screens, over the activity that shows it. */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();
    private Dialog dialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public synchronized void show(Activity activity) {
        // Any earlier spinner is closed first, and none is shown over a null or finishing
        // activity.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        // Not cancelable, so back does not close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    public synchronized boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public synchronized void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // the activity is already gone
            }
            // The reference is cleared even when dismiss throws, so isShowing turns false.
            dialog = null;
        }
    }
}
