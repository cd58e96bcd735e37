package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.data.model.InitResult;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.thirdapi.GuestLogin;
import com.netease.mpay.oversea.ui.TransmissionData;

import java.util.HashMap;
import java.util.Map;

/** The guest account this device last logged in with, or a new one (always for the user centre's new game). */
public class GuestLoginHandler extends ThirdLoginHandler {
    public GuestLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, new GuestLogin());
    }

    @Override
    protected Map<String, String> signInParams(String uniqueId, String token) {
        Map<String, String> params = new HashMap<>();
        // A guest is found by device, not by a channel's id, so uniqueId and token are not sent.
        params.put("type", "uuid");
        params.put("device_id", SdkContext.getInstance().getUdid());
        // The last login stored for this game on this device.
        InitResult last = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).initInfo().read();
        // a guest login the user centre starts (new game) makes a new guest
        if (last.lastLoginType == AccountType.GUEST.getId() && loginData.action != AccountAction.USER_CENTER) {
            // Without user_id the request carries only the type and the device id.
            params.put("user_id", last.lastUid);
        }
        return params;
    }
}
