/*
 * Gates a guest account's restore behind its security email: without one the caller gets an error
 * at once; otherwise a confirm dialog decides between onRestored and onCancel. Exactly one
 * callback method is called per restore, once the user answers or straight away on error.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.ErrorCode;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.widget.dialog.ConfirmDialogBuilder;

/**
 * Before a guest's restore-account page: a guest account can be restored only through its
 * security email; the user confirms (onRestored) or leaves (onCancel).
 */
public class AccountRestorer {
    public interface RestoreCallback {
        void onError(ApiError error);

        void onCancel();

        void onRestored();
    }

    public void restore(Activity activity, String gameId, AccountAction action, AccountInfo account, final RestoreCallback callback) {
        // A null or empty security email means no dialog: onError gets ERR_REQUIRE_LOGIN with the
        // safe-mail format message.
        if (TextUtils.isEmpty(account.securityEmail)) {
            callback.onError(new ApiError(ErrorCode.ERR_REQUIRE_LOGIN, activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error)));
            return;
        }
        // The security email goes to the dialog builder with the confirm and cancel labels; each
        // button reports to the callback once.
        ConfirmDialogBuilder.create(activity, account.securityEmail, activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onRestored();
                    }
                }, activity.getString(R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                }).show();
    }
}
