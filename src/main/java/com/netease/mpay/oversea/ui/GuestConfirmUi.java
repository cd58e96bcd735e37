package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.netease.mpay.oversea.R;

/**
 * Asks before a guest sign-in that a guest's progress is lost without a linked account; the box
 * "don't ask again" comes back as disabled.
 */
public class GuestConfirmUi {
    public interface ConfirmCallback {
        void onConfirm(boolean disabled);
    }

    public static void show(Activity activity, final ConfirmCallback callback) {
        final CheckBox dontAsk = new CheckBox(activity);
        dontAsk.setText(R.string.netease_mpay_oversea__guest_dont_ask);
        new AlertDialog.Builder(activity).setMessage(R.string.netease_mpay_oversea__guest_confirm).setView(dontAsk)
                .setCancelable(false).setPositiveButton(R.string.netease_mpay_oversea__confirm_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm(dontAsk.isChecked());
                    }
                }).show();
    }
}
