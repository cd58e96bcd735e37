/*
 * Collects the email for the security-email flow, checks its format on the device, asks the server
 * to mail a code to it, then opens the code page carrying that email. The form comes from
 * SecurityPage.form, whose confirm button trims the typed text and passes it to onConfirm. The
 * request body from params holds the signed-in account's user_id and token, the flow's mode and
 * this email.
 */
package com.netease.mpay.oversea.security.ui;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.JsonRequest;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.session.SdkContext;

import org.json.JSONObject;

/** The email of the flow (to set, to change to, to remove, or of the account to restore): the server mails it a code. */
public class SecurityInputMailFragment extends SecurityPage {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return form(entrance.text, R.string.netease_mpay_oversea__login_email_inputbox_text_tips, EMAIL,
                R.string.netease_mpay_oversea__security_send_code);
    }

    @Override
    protected void onConfirm(final String email) {
        // A malformed address only shows a toast; no request is sent and the page stays as it is.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            toast(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
            return;
        }
        new JsonRequest(activity, SdkContext.getInstance().getGameId(), "/security_email/code", params(email),
                new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The code page gets this email and an empty code, since the mailed code
                        // is typed there.
                        show("security_input_code", email, "");
                    }

                    @Override
                    public void onFailed(int reason, ApiError error) {
                        // On failure no page is shown; the error goes to handleError.
                        handleError(error);
                    }
                }).execute();
    }

    @Override
    public String getPageName() {
        return "security_input_mail";
    }
}
