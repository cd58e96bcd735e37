/*
 * One dialog with a single button; pressing it is the only outcome the callback ever sees.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.oversea.R;

/** Asks the player to confirm a guest login. */
public class GuestConfirmUi {
    public static void show(Activity activity, final ConfirmCallback callback) {
        // Not cancelable, so back presses and outside taps leave it open and the sure button is
        // the only way out.
        new AlertDialog.Builder(activity).setMessage(R.string.netease_mpay_oversea__guest_confirm).setCancelable(false)
                .setPositiveButton(R.string.netease_mpay_oversea__confirm_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Always reports disabled as false.
                        callback.onConfirm(false);
                    }
                }).show();
    }

    public interface ConfirmCallback {
        void onConfirm(boolean disabled);
    }
}
