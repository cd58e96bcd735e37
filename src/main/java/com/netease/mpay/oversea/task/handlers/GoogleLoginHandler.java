/*
 * Google sign-in whose flow lives in ThirdLoginHandler; this class only supplies GoogleApiLogin as
 * the third-party login it runs.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.GoogleApiLogin;
import com.netease.mpay.oversea.ui.TransmissionData;

/** Google sign-in through the legacy GoogleApiClient. */
public class GoogleLoginHandler extends ThirdLoginHandler {
    public GoogleLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, new GoogleApiLogin());
    }
}
