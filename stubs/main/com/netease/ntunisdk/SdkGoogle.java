package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * Stand-in for the packed "google" sign-in sub-SDK (not available here). SdkNeteaseGlobal lets a
 * Google channel login or bind through only when this sub-SDK sits in its loginSdkInstMap; the
 * sign-in itself is done by the account SDK with play-services-auth. Ranks, achievements, events
 * and quests are the base class's no-ops.
 */
public class SdkGoogle extends SdkBase {

    private static final String TAG = "SdkGoogle";

    public SdkGoogle(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    @Override
    public void login() {
        UniSdkUtils.w(TAG, "login goes through the main channel");
    }

    @Override
    public void logout() {
    }

    @Override
    public void checkOrder(OrderInfo order) {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getChannel() {
        return "google";
    }

    @Override
    public String getLoginSession() {
        return "";
    }

    @Override
    public String getLoginUid() {
        return "";
    }
}
