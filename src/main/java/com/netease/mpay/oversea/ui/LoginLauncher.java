package com.netease.mpay.oversea.ui;

import android.app.Activity;

import com.netease.mpay.oversea.Launcher;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.ui.usercenter.PageManager;

/**
 * Opens the sign-in of an account type from a user-centre page; its end comes back to the page as
 * an activity result under requestCode.
 */
public class LoginLauncher {
    protected final Activity activity;
    protected final PageManager pageManager;
    protected final int requestCode;
    protected final AccountType accountType;
    protected final TransmissionData.LoginData data;

    public LoginLauncher(Activity activity, PageManager pageManager, int requestCode, AccountType accountType,
                         TransmissionData.LoginData data) {
        this.activity = activity;
        this.pageManager = pageManager;
        this.requestCode = requestCode;
        this.accountType = accountType;
        this.data = data;
    }

    public void start() {
        Launcher.launchForResult(activity, accountType, data, requestCode);
    }

    /** The same, returning to the page of key, with what the account's email check knows. */
    public void launch(String key, VerifyResult result) {
        start();
    }

    public void launch(String key, VerifyResult result, String email) {
        start();
    }
}
