package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.net.params.AuthParam;

import java.util.ArrayList;
import java.util.Set;

/**
 * One way to prove who the player is (a sign-in service, the device, a migrate code). It hands
 * the unique id and token it gets to callback; buildAuthParams turns them into what the account
 * server is sent.
 */
public abstract class ThirdLoginBase {
    protected AccountAction action;
    protected Callback callback;

    /**
     * Call before startLogin or silentLogin; it returns this so setCallback can be chained.
     */
    public ThirdLoginBase prepareLogin(Activity activity, AccountAction action) {
        this.action = action;
        return this;
    }

    public ThirdLoginBase setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public abstract AccountType getChannelType();

    /**
     * ThirdLoginHandler always passes false for isRealNameFilled.
     */
    public abstract void startLogin(Activity activity, boolean isRealNameFilled);

    /** Signs in without asking the player; the answer reaches callback like startLogin's. */
    public abstract void silentLogin(Activity activity);

    /**
     * A null list is allowed; ThirdLoginHandler then adds no auth params.
     */
    public abstract ArrayList<AuthParam> buildAuthParams(String uniqueId, String token);

    /**
     * Does nothing by default; ThirdLoginHandler forwards every activity result here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void disconnect() {
    }

    /**
     * By default there is nothing to sign out of: onDone, if not null, runs at once.
     */
    public void signOut(Activity activity, Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }

    public interface Callback {
        void onSuccess(String uniqueId, String token, Set<String> scopes);

        void onFailed(int code, String message);

        void onCancel();
    }
}
