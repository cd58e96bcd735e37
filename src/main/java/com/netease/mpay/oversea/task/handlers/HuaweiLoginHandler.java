/*
 * Huawei sign-in whose flow lives in ThirdLoginHandler; this class only supplies HuaweiLogin as
 * the third-party login it runs.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.HuaweiLogin;
import com.netease.mpay.oversea.ui.TransmissionData;

/** Huawei ID sign-in. */
public class HuaweiLoginHandler extends ThirdLoginHandler {
    public HuaweiLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, new HuaweiLogin());
    }
}
