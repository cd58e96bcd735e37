package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.thirdapi.LoginError;
import com.netease.mpay.oversea.task.handlers.AbstractHandler;

/** The handler behind a set of user-centre pages that signs in with one account type. */
public abstract class PageNavigator extends AbstractHandler {
    protected AccountType accountType;

    public PageNavigator(Activity activity, AccountType accountType, TransmissionData.LoginData loginData,
                         ActionDispatcher dispatcher) {
        super(activity, loginData);
        this.accountType = accountType;
        // dispatcher is a field this class does not declare.
        this.dispatcher = dispatcher;
    }

    /** The error to show for a sign-in service's failure. */
    protected ApiError newResponse(LoginError error) {
        // The service's code and message are passed on unchanged.
        return new ApiError(error.code, error.message);
    }

    /** Logs in with the account name and password the page took (a token login needs neither). */
    protected void login(String account, String password) {
    }

    /**
     * true when the error of a login of type is one the account's own verification takes over
     * (the page then closes without a failure); no account type here has such a step.
     */
    protected boolean verifyAccount(AccountType type, ApiError error) {
        // Always false here, so every login error stays a failure.
        return false;
    }

    /** A result that reached the page shown over this handler; the sign-in ways that wait for one take it. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
