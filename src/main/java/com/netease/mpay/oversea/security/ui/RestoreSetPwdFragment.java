/*
 * Shows a password form through SecurityPage.form and checks the length on confirm. It then posts
 * the security email, the code, the password and the device id to /security_email/restore. On
 * success the returned account is saved, the session is marked signed in, and a USER_CENTER
 * LoginEvent is dispatched to the login callback. Any failure goes to handleError.
 */
package com.netease.mpay.oversea.security.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.network.AccountLoginRequest;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.event.LoginEvent;

import java.util.Map;

/**
 * The last page of a restore: a new password for the account of the security email; the server
 * restores that account to this device, which signs the game in with it.
 */
public class RestoreSetPwdFragment extends SecurityPage {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return form(activity.getString(R.string.netease_mpay_oversea__set_password),
                R.string.netease_mpay_oversea__login_email_password_tips,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, R.string.netease_mpay_oversea__confirm_sure);
    }

    @Override
    protected void onConfirm(String password) {
        // Lengths from 6 to 16 pass. A 5-character or 17-character password only shows the toast
        // and sends nothing.
        if (password.length() < 6 || password.length() > 16) {
            toast(activity.getString(R.string.netease_mpay_oversea__hydra_email_password_error));
            return;
        }
        // Starts from SecurityPage's params for the email, and the code and password are added on
        // top.
        Map<String, String> params = params(email());
        params.put("code", code());
        params.put("password", password);
        params.put("device_id", SdkContext.getInstance().getUdid());
        new AccountLoginRequest(activity, SdkContext.getInstance().getGameId(), "/security_email/restore", params,
                new RequestCallback<AccountInfo>() {
                    @Override
                    public void onSuccess(AccountInfo account) {
                        // The account is stored before the event, so the game hears of an account
                        // that is already saved as current.
                        store().save(account);
                        SdkContext.getSession().setLoggedIn(true);
                        dialogHelper.dispatch(new LoginEvent(AccountAction.USER_CENTER, "", new UserInfo(account)), loginData.getCallback());
                    }

                    @Override
                    public void onFailed(int reason, ApiError error) {
                        // A refusal, such as a wrong code, is handled on this page; nothing is
                        // saved.
                        handleError(error);
                    }
                }).execute();
    }

    @Override
    public String getPageName() {
        // The same name that SecurityInputCodeFragment passes to show for a restore.
        return "restore_set_pwd";
    }
}
