package com.netease.mpay.oversea.ui;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.ui.usercenter.PageManager;

/** Verifies (signs in with) an account type from the user centre; code is the request code. */
public class AccountVerifier extends LoginLauncher {
    public AccountVerifier(Activity activity, PageManager pageManager, int code, AccountType accountType,
                           TransmissionData.LoginData data) {
        super(activity, pageManager, code, accountType, data);
    }

    /**
     * The same as start(): a login of that type, begun from the user centre.
     */
    public void verify() {
        start();
    }
}
