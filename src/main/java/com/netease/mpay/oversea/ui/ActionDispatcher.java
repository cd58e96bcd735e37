package com.netease.mpay.oversea.ui;

import android.app.Activity;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.viewmodel.Event;

/** Turns what an account screen ends with into the caller's callback, and closes the screen. */
public class ActionDispatcher {
    private final Activity activity;

    public ActionDispatcher(Activity activity) {
        this.activity = activity;
    }

    public void dispatch(Event event, MpayLoginCallback callback) {
        if (event instanceof LoginSuccessEvent && callback != null) {
            UserInfo info = ((LoginSuccessEvent) event).userInfo;
            User user = MpayOverseaApi.toUser(info.account);
            user.loginType = info.accountType.getId();
            callback.onLoginSuccess(user);
        } else if (event instanceof Request && callback != null) {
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

    /** A request to the account server failed with error. */
    public static class ApiErrorEvent extends Request {
        public ApiErrorEvent(AccountAction action, ApiError error) {
            super(action, error);
        }
    }

    /** The login failed; for an account type's login, that type's value and the user id come along. */
    public static class LoginFailEvent extends Request {
        public final int accountType;
        public final String userId;

        public LoginFailEvent(AccountAction action, ApiError error) {
            this(0, null, action, error);
        }

        public LoginFailEvent(int accountType, String userId, AccountAction action, ApiError error) {
            super(action, error);
            this.accountType = accountType;
            this.userId = userId;
        }
    }

    /** The login ended with userInfo's account. */
    public static class LoginSuccessEvent extends Event {
        public final AccountAction action;
        public final String userId;
        public final UserInfo userInfo;

        public LoginSuccessEvent(AccountAction action, String userId, UserInfo userInfo) {
            this.action = action;
            this.userId = userId;
            this.userInfo = userInfo;
        }
    }
}
