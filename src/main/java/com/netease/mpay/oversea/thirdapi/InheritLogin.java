/*
 * Completes an inherit-type login without any third-party step: startLogin and silentLogin both
 * report success at once with null id, token and scopes, and buildAuthParams returns null, so no
 * extra auth parameters come from this class.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import java.util.ArrayList;

import com.netease.mpay.oversea.net.params.AuthParam;
import com.netease.mpay.oversea.data.model.AccountType;

public class InheritLogin extends ThirdLoginBase {
    @Override
    public void startLogin(Activity activity, boolean isRealNameFilled) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public AccountType getChannelType() {
        return AccountType.INHERIT;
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
