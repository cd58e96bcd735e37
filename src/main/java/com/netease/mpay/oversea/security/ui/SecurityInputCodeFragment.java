/*
 * Reads the mailed code from a number-only form and branches on mode(). A restore passes the email
 * and code on to the restore_set_pwd page without calling the server. Other modes post them to
 * /security_email/set. On success the returned account is saved, the session is marked changed and
 * security_result is shown; a failure goes to handleError.
 */
package com.netease.mpay.oversea.security.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.network.AccountLoginRequest;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.session.SdkContext;

import java.util.Map;

/** The code mailed to the flow's email: it sets, changes or removes the security email; a restore goes on to its password. */
public class SecurityInputCodeFragment extends SecurityPage {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return form(activity.getString(R.string.netease_mpay_oversea__safe_mail_send_code_tips, email()),
                R.string.netease_mpay_oversea__safe_code_format_error, InputType.TYPE_CLASS_NUMBER,
                R.string.netease_mpay_oversea__verify_email);
    }

    @Override
    protected void onConfirm(String code) {
        // Only an empty code is stopped here, with the format-error toast; its length is not
        // checked.
        if (TextUtils.isEmpty(code)) {
            toast(activity.getString(R.string.netease_mpay_oversea__safe_code_format_error));
            return;
        }
        // For a restore the code is not sent here: the password page posts it to
        // /security_email/restore together with the new password.
        if ("restore_account".equals(mode())) {
            show("restore_set_pwd", email(), code);
            return;
        }
        Map<String, String> params = params(email());
        params.put("code", code);
        new AccountLoginRequest(activity, SdkContext.getInstance().getGameId(), "/security_email/set", params,
                new RequestCallback<AccountInfo>() {
                    @Override
                    public void onSuccess(AccountInfo account) {
                        store().save(account);
                        // Unlike a restore, the session is marked changed and not signed in.
                        SdkContext.getSession().setChanged(true);
                        // The third argument is empty, so the result page gets no code.
                        show("security_result", email(), "");
                    }

                    @Override
                    public void onFailed(int reason, ApiError error) {
                        handleError(error);
                    }
                }).execute();
    }

    @Override
    public String getPageName() {
        return "security_input_code";
    }
}
