/*
 * Builds the parameter objects for each page of the email account flow and wraps each in a TabItem
 * tagged with the same number used for the page. Every create method picks a target key, a
 * localized or given title and a tag (500 hydra_email_login, 501 hydra_email_register, 502
 * hydra_email_verify, 503 hydra_email_password_reset, 504 hydra_email_password_new, 505
 * hydra_email_result, 506 email_update). Each then goes through buildParams, which chooses the
 * concrete LoginParams subclass from the action and account type. Methods that continue from an
 * earlier page copy its verify result, account type and third-party config, and some also copy its
 * credentials and token.
 */
package com.netease.mpay.oversea.login;

import android.content.Context;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.login.email.HydraEmailPageRouter;
import com.netease.mpay.oversea.email.HydraEmailSessionFlow;
import com.netease.mpay.oversea.thirdapi.ThirdApiConfig;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.usercenter.TabItem;

/**
 * 实现流程的统一管理
 */
public class LoginDialogFactory {

    /**
     * Continues from an earlier page: the verify result, account type, config, credentials and
     * token are all copied from loginParams, and the title depends on whether the action is an
     * account flow.
     */
    public static TabItem createNewPasswordParams(Context context, String parentKey, String returnKey, TransmissionData.LoginData loginData, LoginParams loginParams) {
        AccountAction accountAction = loginData.action;
        LoginParams params = buildParams(accountAction, "hydra_email_password_new", parentKey, returnKey,
                AccountAction.isAccountFlow(accountAction) ? context.getString(R.string.netease_mpay_oversea__hydra_email_account) : context.getString(R.string.netease_mpay_oversea__reset_password),
                504, loginParams.getVerifyResult(), loginParams.getAccountType(), loginParams.getThirdParty());
        params.setCredentials(loginParams.getAccount(), loginParams.getPassword());
        params.setToken(loginParams.getToken());

        // Each builder passes the same number to buildParams and to TabItem, so the two tags of
        // one page match.
        return new TabItem(504, params, loginData);
    }

    /**
     * Forwards the account type, verify result, config, account and password of loginParams to
     * buildVerifyParams; the token is not carried over, unlike on the new-password and result
     * pages.
     */
    public static TabItem createVerifyParams(Context context, String parentKey, String returnKey, TransmissionData.LoginData loginData, LoginParams loginParams) {
        return buildVerifyParams(context, parentKey, returnKey, loginParams.getAccountType(), loginData, loginParams.getVerifyResult(),
                loginParams.getThirdParty(), loginParams.getAccount(), loginParams.getPassword());
    }

    /**
     * Entry page: no verify result is passed, so only the action, account type and config decide
     * which params object is built.
     */
    public static TabItem createLoginParams(Context context, String parentKey, String returnKey, AccountType accountType, TransmissionData.LoginData loginData, ThirdApiConfig config) {
        LoginParams params = buildParams(loginData.action, "hydra_email_login", parentKey, returnKey,
                context.getString(R.string.netease_mpay_oversea__login_email_title),
                500, null, accountType, config);
        return new TabItem(500, params, loginData);
    }

    /**
     * Like createLoginParams, but with the reset target, the reset title and tag 503.
     */
    public static TabItem createResetParams(Context context, String parentKey, String returnKey, AccountType accountType, TransmissionData.LoginData loginData, ThirdApiConfig config) {
        LoginParams params = buildParams(loginData.action, "hydra_email_password_reset", parentKey, returnKey,
                context.getString(R.string.netease_mpay_oversea__reset_password),
                503, null, accountType, config);
        return new TabItem(503, params, loginData);
    }

    /**
     * The title is the previous params' text field rather than a string resource.
     */
    public static TabItem createResultParams(Context context, String parentKey, String returnKey, TransmissionData.LoginData loginData, LoginParams loginParams) {
        LoginParams params = buildParams(loginData.action, "hydra_email_result", parentKey, returnKey,
                loginParams.text,
                505, loginParams.getVerifyResult(), loginParams.getAccountType(), loginParams.getThirdParty());
        params.setCredentials(loginParams.getAccount(), loginParams.getPassword());
        params.setToken(loginParams.getToken());

        return new TabItem(505, params, loginData);
    }

    /**
     * Shares target hydra_email_register and tag 501 with createRegisterParams, but takes both
     * keys from the caller and uses the account title.
     */
    public static TabItem createEmailAccountParams(Context context, String parentKey, String returnKey, AccountType accountType, TransmissionData.LoginData loginData, ThirdApiConfig config) {
        LoginParams params = buildParams(loginData.action, "hydra_email_register", parentKey, returnKey,
                context.getString(R.string.netease_mpay_oversea__hydra_email_account),
                501, null, accountType, config);
        return new TabItem(501, params, loginData);
    }

    public static TabItem createRegisterParams(Context context, TransmissionData.LoginData loginData, LoginParams loginParams) {
        // parentKey is fixed to the login page and returnKey reuses the previous params' one; no
        // VerifyResult is carried into registration.
        LoginParams params = buildParams(loginData.action, "hydra_email_register", "hydra_email_login", loginParams.getReturnKey(),
                context.getString(R.string.netease_mpay_oversea__register_email_title),
                501, null, loginParams.getAccountType(), loginParams.getThirdParty());
        return new TabItem(501, params, loginData);
    }

    /**
     * Called by createVerifyParams and usable directly; it sets the credentials but leaves the
     * token unset.
     */
    public static TabItem buildVerifyParams(Context context, String parentKey, String returnKey, AccountType accountType, TransmissionData.LoginData loginData, VerifyResult result, ThirdApiConfig config, String account, String password) {
        LoginParams params = buildParams(loginData.action, "hydra_email_verify", parentKey, returnKey,
                context.getString(R.string.netease_mpay_oversea__verify_email_title),
                502, result, accountType, config);
        params.setCredentials(account, password);

        return new TabItem(502, params, loginData);
    }

    /**
     * The only builder without a Context: the caller supplies the title.
     */
    public static TabItem createUpdateVerifyCodeParams(String parentKey, String returnKey, AccountType accountType, String title, TransmissionData.LoginData loginData, VerifyResult result, ThirdApiConfig config) {
        LoginParams params = buildParams(loginData.action, "email_update", parentKey, returnKey, title, 506, result, accountType, config);
        return new TabItem(506, params, loginData);
    }

    /**
     * Two independent choices: isSessionFlow picks HydraEmailSessionFlow over
     * HydraEmailPageRouter, and accountType only picks which constructor is called, since it is
     * not forwarded itself. Only the HYDRA_EMAIL branch receives result, so for any other type the
     * verify result is dropped. Example: createLoginParams with a non-session action and
     * HYDRA_EMAIL reaches the page-router constructor with result null.
     */
    public static LoginParams buildParams(AccountAction action, String target, String parentKey, String returnKey, String title, int currentTag, VerifyResult result, AccountType accountType, ThirdApiConfig config) {
        if (AccountAction.isSessionFlow(action)) {
            if (accountType == AccountType.HYDRA_EMAIL) {
                return new HydraEmailSessionFlow(target, parentKey, returnKey, currentTag, title, result, config);
            } else {
                return new HydraEmailSessionFlow(target, parentKey, returnKey, currentTag, title, config);
            }
        } else {
            if (accountType == AccountType.HYDRA_EMAIL) {
                return new HydraEmailPageRouter(target, parentKey, returnKey, currentTag, title, result, config);
            } else {
                return new HydraEmailPageRouter(target, parentKey, returnKey, currentTag, title, config);
            }
        }
    }
}
