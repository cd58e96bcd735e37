package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.task.handlers.AbstractHandler;

/** The handler behind a set of user-centre pages that signs in with one account type. */
public abstract class PageNavigator extends AbstractHandler {
    protected AccountType accountType;

    public PageNavigator(Activity activity, AccountType accountType, TransmissionData.LoginData loginData,
                         ActionDispatcher dispatcher) {
        super(activity, loginData);
        this.accountType = accountType;
        this.dispatcher = dispatcher;
    }

    /** A result that reached the page shown over this handler; the sign-in ways that wait for one take it. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
