package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.thirdapi.GuestLogin;
import com.netease.mpay.oversea.ui.TransmissionData;

import java.util.HashMap;
import java.util.Map;

/** A new guest account for this device. */
public class GuestLoginHandler extends ThirdLoginHandler {
    public GuestLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, new GuestLogin());
    }

    @Override
    protected Map<String, String> signInParams(String uniqueId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "uuid");
        params.put("device_id", SdkContext.getInstance().getUdid());
        return params;
    }
}
