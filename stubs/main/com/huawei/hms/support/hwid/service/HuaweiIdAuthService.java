package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * Stand-in for the Huawei ID sign-in service (HMS Core, not served). The sign-in screen belongs
 * to the HMS Core app, which is not here: getSignInIntent names it, and whoever acts for it
 * answers the activity result (see HuaweiIdAuthManager.parseAuthResultFromIntent).
 */
public class HuaweiIdAuthService {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.signIn";
    /** HMS Core's code for "no Huawei ID signed in". */
    public static final int SIGN_IN_REQUIRED = 2002;

    /**
     * This is a bare action intent with no target package, unlike HMS, whose intent opens HMS
     * Core's own sign-in screen.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Answers with the Huawei ID signed in on this device during this run, if any. */
    public Task<AuthHuaweiId> silentSignIn() {
        AuthHuaweiId id = HuaweiIdAuthManager.signedIn();
        return id != null ? new Task<>(id, null, false)
                : new Task<AuthHuaweiId>(null, new ApiException(SIGN_IN_REQUIRED, "sign in required"), false);
    }
}
