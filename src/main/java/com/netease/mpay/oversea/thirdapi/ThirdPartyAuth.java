/*
 * Both entry points build the channel's sign-in with forChannel, register a callback that maps its
 * three outcomes onto the game's callback, and only then call silentLogin, so no answer can arrive
 * before the callback is in place. getCredentials passes the unique id, token and scopes through,
 * while checkValid reduces every outcome to a code and a validity flag.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.task.handlers.ThirdLoginHandler;

import java.util.Set;

/**
 * The game's own use of a sign-in service: the player's credentials of a channel, asked for
 * without showing anything (silentLogin). A channel with no sign-in here answers ERR_NOT_AVAILABLE.
 */
public class ThirdPartyAuth {
    /**
     * Returns a new sign-in prepared with the REFRESH action for the channel id, or null for any
     * type other than GOOGLE and HUAWEI.
     */
    private static ThirdLoginBase forChannel(Activity activity, int channel) {
        ThirdLoginBase login;
        switch (AccountType.fromId(channel)) {
            case GOOGLE:
                login = new GoogleApiLogin();
                break;
            case HUAWEI:
                login = new HuaweiLogin();
                break;
            default:
                return null;
        }
        return login.prepareLogin(activity, AccountAction.REFRESH);
    }

    public static void getCredentials(Activity activity, int channel, final SyncApiAuthCallback callback) {
        ThirdLoginBase login = forChannel(activity, channel);
        if (login == null) {
            callback.onFailure(MpayOverseaApi.ERR_NOT_AVAILABLE);
            return;
        }
        login.setCallback(new ThirdLoginBase.Callback() {
            @Override
            public void onSuccess(String uniqueId, String token, Set<String> scopes) {
                callback.onSuccess(uniqueId, token, scopes);
            }

            @Override
            public void onFailed(int code, String message) {
                // Only the code goes through; the sign-in's message is dropped.
                callback.onFailure(code);
            }

            @Override
            public void onCancel() {
                // Cancel shares ThirdLoginHandler's ERR_CANCELLED code, 1000.
                callback.onFailure(ThirdLoginHandler.ERR_CANCELLED);
            }
        }).silentLogin(activity);
    }

    public static void checkValid(Activity activity, int channel, final CheckApiAuthCallback callback) {
        ThirdLoginBase login = forChannel(activity, channel);
        if (login == null) {
            callback.isAuthValid(MpayOverseaApi.ERR_NOT_AVAILABLE, false);
            return;
        }
        login.setCallback(new ThirdLoginBase.Callback() {
            @Override
            public void onSuccess(String uniqueId, String token, Set<String> scopes) {
                // Success means valid: code 0 and true, with the credentials themselves ignored.
                callback.isAuthValid(0, true);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.isAuthValid(code, false);
            }

            @Override
            public void onCancel() {
                // Cancel reads as invalid with code 1000.
                callback.isAuthValid(ThirdLoginHandler.ERR_CANCELLED, false);
            }
        }).silentLogin(activity);
    }
}
