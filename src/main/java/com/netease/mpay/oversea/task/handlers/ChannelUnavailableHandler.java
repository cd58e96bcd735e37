package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * The screen of a sign-in way this build does not carry: the caller hears
 * MpayOverseaApi.ERR_NOT_AVAILABLE and the activity closes.
 */
public class ChannelUnavailableHandler extends AbstractHandler {
    public ChannelUnavailableHandler(Activity activity) {
        super(activity);
    }

    public ChannelUnavailableHandler(Activity activity, TransmissionData.LoginData loginData) {
        super(activity, loginData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null loginData or callback only skips the report; the screen still closes.
        MpayLoginCallback callback = loginData == null ? null : loginData.getCallback();
        if (callback != null) {
            // The third argument is 0 for every failure passed here.
            callback.onFailure(MpayOverseaApi.ERR_NOT_AVAILABLE, "not available", 0);
        }
        activity.finish();
    }
}
