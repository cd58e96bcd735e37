package com.netease.mpay.oversea.age;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.OnLVUCallback;
import com.netease.mpay.oversea.User;

/**
 * What the age and region form answers: the date ("MM-yyyy") and region code entered, or
 * onFailure (closed: 10003). The form reaches it through the launch data's login callback.
 */
public abstract class AgeRegionCallback implements MpayLoginCallback {
    public abstract void onRegionSubmitted(String date, String regionCode);

    /** The game's LVU callback behind the form. */
    public static AgeRegionCallback of(final OnLVUCallback callback) {
        // Code and message pass through to the LVU callback; minorStatus is dropped.
        return new AgeRegionCallback() {
            @Override
            public void onRegionSubmitted(String date, String regionCode) {
                callback.onSuccess(date, regionCode);
            }

            @Override
            public void onFailure(int code, String msg, int minorStatus) {
                callback.onFailed(code, msg);
            }
        };
    }

    /**
     * These login events are left empty, so a form callback needs only onRegionSubmitted and
     * onFailure.
     */
    @Override
    public void onLoginSuccess(User user) {
    }

    @Override
    public void onDialogFinish(User user) {
    }

    @Override
    public void onUserLogout() {
    }
}
