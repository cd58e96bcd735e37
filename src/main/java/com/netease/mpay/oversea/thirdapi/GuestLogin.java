/*
 * Completes guest login without any third-party credential. startLogin reports success with null
 * id, token and scopes, first showing a confirmation dialog when the session asks for one and
 * reporting success from its confirm callback. silentLogin reports the same success at once.
 * buildAuthParams returns null rather than an empty list, so callers get no extra auth parameters
 * from this class.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import java.util.ArrayList;

import com.netease.mpay.oversea.net.params.AuthParam;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.GuestConfirmUi;

public class GuestLogin extends ThirdLoginBase {
    @Override
    public void startLogin(Activity activity, boolean isRealNameFilled) {
        if (SdkContext.getSession().needsGuestConfirm(activity)) {
            GuestConfirmUi.show(activity, new GuestConfirmUi.ConfirmCallback() {
                @Override
                public void onConfirm(boolean disabled) {
                    callback.onSuccess(null, null, null);
                }
            });
        } else {
            callback.onSuccess(null, null, null);
        }
    }

    @Override
    public AccountType getChannelType() {
        return AccountType.GUEST;
    }

    @Override
    public ArrayList<AuthParam> buildAuthParams(String uniqueId, String token) {
        return null;
    }

    @Override
    public void silentLogin(Activity activity) {
        callback.onSuccess(null, null, null);
    }
}
