/*
 * Shows at once a dialog that can't be cancelled, with fixed English text explaining why screen
 * recording wants the microphone; the caller's two listeners decide what happens next.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Tells the player why screen recording asks for the microphone before the system prompt.
 */
public class CcMtPermissionUtil {
    public static void showDialog(Activity activity, DialogInterface.OnClickListener ok,
                                  DialogInterface.OnClickListener cancel) {
        // Uses the platform's OK and Cancel labels, and only those buttons close the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Microphone")
                .setMessage("Screen recording uses the microphone to record your voice with the video.")
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .setCancelable(false)
                .show();
    }
}
