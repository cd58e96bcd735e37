package com.netease.mpay.oversea.ui;

import android.app.Activity;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.viewmodel.Event;

/** Turns what an account screen ends with into the caller's callback, and closes the screen. */
public class ActionDispatcher {
    private final Activity activity;

    public ActionDispatcher(Activity activity) {
        this.activity = activity;
    }

    public void dispatch(Event event, MpayLoginCallback callback) {
        if (event instanceof Request && callback != null) {
            ApiError error = ((Request) event).error;
            callback.onFailure(error == null ? -1 : error.code, error == null ? "" : error.message, 0);
        }
        finish();
    }

    public void finish() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** The screen asks for another flow (action) because of error. */
    public static class Request extends Event {
        public final AccountAction action;
        public final ApiError error;

        public Request(AccountAction action, ApiError error) {
            this.action = action;
            this.error = error;
        }
    }
}
