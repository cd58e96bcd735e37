/*
 * Ends an account screen. dispatch tells the caller's login callback how the screen's event turned
 * out, sets the activity result for ActionEvents, and closes the activity. Login-success and
 * request events map directly to success or failure; error, need-login, login and progress events
 * go through report, which may refresh the stored account from the server when the session says
 * something changed, and then clears that flag. toResult and parseResult carry an event across
 * activities as Intent extras and back.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.ErrorCode;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.account.query.UserInfoQueryResult;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.event.ActionEvent;
import com.netease.mpay.oversea.ui.event.CancelEvent;
import com.netease.mpay.oversea.ui.event.ErrorEvent;
import com.netease.mpay.oversea.ui.event.EventType;
import com.netease.mpay.oversea.ui.event.LoginEvent;
import com.netease.mpay.oversea.ui.event.NeedLoginEvent;
import com.netease.mpay.oversea.ui.event.ProgressEvent;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.viewmodel.Event;

/** Turns what an account screen ends with into the caller's callback, and closes the screen. */
public class ActionDispatcher {
    /**
     * May be null; each use in this class checks it first.
     */
    private final Activity activity;

    public ActionDispatcher(Activity activity) {
        this.activity = activity;
    }

    public void dispatch(Event event, MpayLoginCallback callback) {
        // LoginSuccessEvent yields a User whose loginType is the event's account type id; any
        // Request, including ApiErrorEvent and LoginFailEvent, becomes onFailure, with code -1 and
        // an empty message when it carries no error.
        if (event instanceof LoginSuccessEvent && callback != null) {
            UserInfo info = ((LoginSuccessEvent) event).userInfo;
            User user = MpayOverseaApi.toUser(info.account);
            user.loginType = info.accountType.getId();
            callback.onLoginSuccess(user);
        } else if (event instanceof Request && callback != null) {
            ApiError error = ((Request) event).error;
            callback.onFailure(error == null ? -1 : error.code, error == null ? "" : error.message, 0);
        }
        if (event instanceof ActionEvent && activity != null) {
            // The Intent comes from toResult, so the screen that started this one can read it back
            // with parseResult.
            activity.setResult(Activity.RESULT_OK, toResult((ActionEvent) event));
        }
        if (callback != null) {
            report(event, callback);
        }
        // Closing always comes last, after the result and callbacks, even when callback is null.
        finish();
    }

    /** A closed screen reports the signed-in account when something changed there, else null. */
    private void report(Event event, MpayLoginCallback callback) {
        if (event instanceof ErrorEvent) {
            callback.onFailure(((ErrorEvent) event).error.code, ((ErrorEvent) event).error.message, 0);
        } else if (event instanceof NeedLoginEvent) {
            callback.onFailure(ErrorCode.ERR_REQUIRE_LOGIN, "", 0);
        } else if (event instanceof LoginEvent || event instanceof ProgressEvent) {
            AccountInfoLoader loader = activity == null ? null : new AccountInfoLoader(activity, SdkContext.getInstance().getGameId());
            AccountInfo account = loader == null ? null : loader.fromLocal().load();
            // The server is asked only when an account is stored and the session flag is set; a
            // null answer keeps the local copy.
            if (account != null && SdkContext.getSession().isChanged()) {
                // the account as the server has it after the change (bound types...)
                UserInfoQueryResult fresh = loader.fromServer().load(account.userId);
                if (fresh != null) {
                    account = fresh.getAccount();
                    loader.fromLocal().save(account);
                }
            }
            if (event instanceof LoginEvent && account != null) {
                callback.onLoginSuccess(MpayOverseaApi.toUser(account));
            } else {
                // Example: a ProgressEvent with a stored account and the flag unset gives
                // onDialogFinish(null); with the flag set it gives that account's user.
                callback.onDialogFinish(account != null && SdkContext.getSession().isChanged() ? MpayOverseaApi.toUser(account) : null);
            }
            // Cleared so a later screen does not report the same change again.
            SdkContext.getSession().setChanged(false);
        }
    }

    static Intent toResult(ActionEvent event) {
        // event_type holds the enum name; ErrorEvent adds error_code and error_message, LoginEvent
        // adds account_type as an id.
        Intent result = new Intent().putExtra("event_type", event.type.name());
        if (event instanceof ErrorEvent) {
            result.putExtra("error_code", ((ErrorEvent) event).error.code).putExtra("error_message", ((ErrorEvent) event).error.message);
        } else if (event instanceof LoginEvent) {
            result.putExtra("account_type", ((LoginEvent) event).accountType.getId());
        }
        return result;
    }

    /** How a screen this one started ended (its result), or null. */
    public ActionEvent parseResult(Intent data) {
        EventType type = null;
        try {
            // A null Intent, a missing event_type or an unknown name each throws a
            // RuntimeException (NullPointerException or IllegalArgumentException), so the result
            // is null.
            type = EventType.valueOf(data.getStringExtra("event_type"));
        } catch (RuntimeException e) {
            return null;
        }
        // The code is -1 when the extra is absent.
        ApiError error = new ApiError(data.getIntExtra("error_code", -1), data.getStringExtra("error_message"));
        switch (type) {
            case LOGIN_SUCCESS:
                AccountInfo account = new AccountInfo();
                account.accountType = AccountType.fromId(data.getIntExtra("account_type", 0));
                // Only the account type survives the trip, id 0 when absent, and the action is
                // null.
                return new LoginEvent(null, "", new UserInfo(account));
            case CANCEL:
            case LOGOUT:
            case ERROR:
                // ERROR comes back as a CancelEvent of type CANCEL that still carries the error;
                // e.g. event_type ERROR with error_code 5 gives CancelEvent(CANCEL, null,
                // ApiError(5, message)).
                return new CancelEvent(type == EventType.ERROR ? EventType.CANCEL : type, null, error);
            default:
                return new ActionEvent(type, null);
        }
    }

    public static class ProgressEvent extends com.netease.mpay.oversea.ui.event.ProgressEvent {
        public ProgressEvent() {
            // Not closable by default.
            super(false);
        }

        public ProgressEvent(boolean closable) {
            super(closable);
        }
    }

    public void finish() {
        // Skipped when there is no activity or it is already finishing, so repeated calls close it
        // only once.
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
            // No account type or user: accountType 0, userId null.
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
