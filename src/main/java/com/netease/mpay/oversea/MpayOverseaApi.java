package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.oversea.age.AgeRegionCallback;
import com.netease.mpay.oversea.billing.BillingService;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.network.AccountLoginRequest;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.JsonRequest;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.thirdapi.ThirdPartyAuth;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.MessageDialog;
import com.netease.mpay.oversea.widget.OnSpanClickListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The account SDK as the game's channel calls it. Guest, saved-account and auto login talk to the
 * account server on GameConfig.host and keep the signed-in account in the local store; the screens
 * (channel sign-in, user centre) open in MpayActivity. A flow this build does not carry answers
 * its callback with ERR_NOT_AVAILABLE.
 */
public class MpayOverseaApi {
    public static final int ERR_NOT_AVAILABLE = 1005;
    /** The account server's code for a token it no longer accepts. */
    public static final int ERR_LOGIN_EXPIRED = 21;
    private static final String NOT_AVAILABLE = "not available";

    /**
     * Not final: updateActivity swaps it, and every later call, dialog and store read uses the new
     * one.
     */
    private Activity activity;

    public MpayOverseaApi(Activity activity, String deviceId, GameConfig config) {
        this.activity = activity;
        // Every call below reads the game id, udid and settings from SdkContext, which is set up
        // here.
        SdkContext.getInstance().init(activity, deviceId, config);
    }

    private AccountInfoLoader.AccountStore store() {
        return new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).accountInfo();
    }

    /**
     * A null accountType throws here. loginType is the type's id.
     */
    public static User toUser(AccountInfo account) {
        User user = new User();
        user.uid = account.userId;
        user.token = account.token;
        user.deviceId = account.deviceId;
        user.securityEmail = account.securityEmail;
        user.boundTypes = account.boundTypes;
        user.loginType = account.accountType.getId();
        user.minorStatus = account.minorStatus;
        return user;
    }

    /** Asks the server for a new guest account, stores it and reports the login. */
    private void loginGuest(final MpayLoginCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "uuid");
        params.put("device_id", SdkContext.getInstance().getUdid());
        signIn("/account/auth", params, callback);
    }

    /**
     * account_type here is the type's value, not its id, which toUser uses.
     */
    private static Map<String, String> tokenParams(AccountInfo account) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", account.userId);
        params.put("token", account.token);
        params.put("account_type", account.accountType.getValue() + "");
        return params;
    }

    /**
     * On success the order is store, then session flag, then callback, so the callback already
     * sees the account as signed in.
     */
    private void signIn(String path, Map<String, String> params, final MpayLoginCallback callback) {
        new AccountLoginRequest(activity, SdkContext.getInstance().getGameId(), path, params, new RequestCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo account) {
                store().save(account);
                SdkContext.getSession().setLoggedIn(true);
                callback.onLoginSuccess(toUser(account));
            }

            @Override
            public void onFailed(int reason, ApiError error) {
                // An expired token turns auto login off and drops the stored account, so
                // shouldAutoLogin answers false next time. Other failures keep both.
                if (reason == ERR_LOGIN_EXPIRED) {
                    SdkContext.getSession().autoLoginEnabled.set(false);
                    store().clear();
                }
                callback.onFailure(reason, error.message, 0);
            }
        }).execute();
    }

    public void enableDebugMode(boolean debug) {
        SdkContext.getInstance().setDebug(debug);
    }

    public void enableRequestSdcardPermission(boolean enable) {
        SdkContext.getInstance().setRequestPermissionEnabled(enable);
    }

    public void enablePermissionRetry(boolean retry) {
        SdkContext.getSettings().enableRequestPermissionRetry = retry;
    }

    public void enableSaveImageData(boolean enable) {
        SdkContext.getInstance().setSaveImage(enable);
    }

    public void setSkinPath(String path) {
        SdkContext.getInstance().setSkinPath(path);
    }

    public void setLanguage(GameLanguage language) {
        SdkContext.getInstance().setLanguage(language);
    }

    public void updateConfig(GameConfig config) {
        SdkContext.getInstance().applyConfig(activity, config);
    }

    public void updateActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSoundVolume(float volume) {
        SdkContext.getSession().setSoundVolume(volume);
    }

    /**
     * The login screen picks the way: the stored account by its token, else this device's guest,
     * else Google when the device can sign in to it, else a new guest.
     */
    public void login(MpayLoginCallback callback) {
        MpayActivity.login(activity, loginData(AccountAction.LOGIN, callback));
    }

    public void loginNewGuest(MpayLoginCallback callback) {
        loginGuest(callback);
    }

    public void shouldAutoLogin(CheckAutoLoginCallback callback) {
        // true only with auto login on and an account stored; the token is not checked here.
        callback.shouldAutoLogin(SdkContext.getSession().autoLoginEnabled.get() && store().load() != null);
    }

    public void autoLogin(MpayLoginCallback callback) {
        AccountInfo account = store().load();
        // With no stored account, fails at once with ERR_LOGIN_EXPIRED and "not available",
        // without opening a screen.
        if (account == null) {
            callback.onFailure(ERR_LOGIN_EXPIRED, NOT_AVAILABLE, 0);
            return;
        }
        MpayActivity.autoLogin(activity, loginData(AccountAction.AUTO_LOGIN, callback));
    }

    /**
     * Checks the signed-in account's token with the server. A token the server no longer takes
     * ends the session (onLogout); no account or no answer gives onFailure.
     */
    public void refresh(final RefreshCallback callback) {
        AccountInfo account = store().load();
        // Needs both a stored account and the session flag.
        if (account == null || !SdkContext.getSession().isLoggedIn()) {
            callback.onFailure();
            return;
        }
        new AccountLoginRequest(activity, SdkContext.getInstance().getGameId(), "/account/login", tokenParams(account),
                new RequestCallback<AccountInfo>() {
                    @Override
                    public void onSuccess(AccountInfo result) {
                        store().save(result);
                        callback.onSuccess(toUser(result));
                    }

                    @Override
                    public void onFailed(int reason, ApiError error) {
                        if (reason == ERR_LOGIN_EXPIRED) {
                            // The session is cleared before onLogout reaches the game.
                            logout();
                            callback.onLogout();
                        } else {
                            callback.onFailure();
                        }
                    }
                }).execute();
    }

    /** Forgets the signed-in account: the next start logs in anew. */
    public void logout() {
        // After this, getCurrentUser returns null, because the session flag is off.
        SdkContext.getInstance().clearSession(activity);
        SdkContext.getSession().setLoggedIn(false);
    }

    public User getCurrentUser() {
        AccountInfo account = store().load();
        // A stored account alone is not enough; the session flag must be set too, as signIn does.
        return account != null && SdkContext.getSession().isLoggedIn() ? toUser(account) : null;
    }

    public int getLastLoginType() {
        // Read from the init info, apart from the account store.
        return new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).initInfo().read().lastLoginType;
    }

    /** The signed-in account's line game id: "0" for an account of another type (line game sign-in is not in this build). */
    public String getLineGameAccount() {
        // "" when no one is signed in.
        return getCurrentUser() != null ? "0" : "";
    }

    private TransmissionData.LoginData loginData(AccountAction action, MpayLoginCallback callback) {
        // The data names this device's udid.
        return new TransmissionData.LoginData(SdkContext.getInstance().getUdid(), action, callback);
    }

    /** Opens the channel's sign-in screen in MpayActivity. */
    public void channelLogin(int channel, MpayLoginCallback callback) {
        Launcher.launch(activity, channel, loginData(AccountAction.LOGIN, callback));
    }

    public void migrateCodeLogin(MpayLoginCallback callback) {
        // Migrate code login is the INHERIT account type's own screen.
        Launcher.launch(activity, AccountType.INHERIT.getId(), loginData(AccountAction.LOGIN, callback));
    }

    public void presentAccountSwitch(MpayLoginCallback callback) {
        Launcher.launchUserCenter(activity, loginData(AccountAction.SWITCH_ACCOUNT, callback), "switch");
    }

    /**
     * The server makes a migrate code and password for the signed-in account; they are shown to
     * the player, and onDialogFinish follows when the player closes them.
     */
    public void generateMigrateCode(final MpayLoginCallback callback) {
        final AccountInfo account = store().load();
        if (account == null || !SdkContext.getSession().isLoggedIn()) {
            // When not signed in, fails with ERR_LOGIN_EXPIRED before any request.
            callback.onFailure(ERR_LOGIN_EXPIRED, NOT_AVAILABLE, 0);
            return;
        }
        new JsonRequest(activity, SdkContext.getInstance().getGameId(), "/account/migrate_code", tokenParams(account),
                new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        String text = activity.getString(R.string.netease_mpay_oversea__migrate_code,
                                result.optString("migrate_code"), result.optString("password"));
                        new MessageDialog(activity, activity.getString(R.string.netease_mpay_oversea__migrate_code_title), text)
                                .show(activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reports the account loaded before the request; the store
                                        // is not read again.
                                        callback.onDialogFinish(toUser(account));
                                    }
                                }, null, null, null, false);
                    }

                    @Override
                    public void onFailed(int reason, ApiError error) {
                        callback.onFailure(reason, error.message, 0);
                    }
                }).execute();
    }

    public void openUserCenter(MpayLoginCallback callback) {
        Launcher.launchUserCenter(activity, loginData(AccountAction.USER_CENTER, callback));
    }

    public void openBindCenter(MpayLoginCallback callback) {
        // the bind flow names the signed-in account (the bind centre asks the server for its state)
        AccountInfo account = store().load();
        // With a stored account the data names its user id; otherwise it names the device udid, as
        // loginData does.
        TransmissionData.LoginData data = account == null ? loginData(AccountAction.BIND_USER, callback)
                : new TransmissionData.LoginData(account.userId, AccountAction.BIND_USER, callback);
        data.accountId = account == null ? null : account.userId;
        Launcher.launchUserCenter(activity, data, "bind");
    }

    public void presentUserCenterFromViewController(String key, MpayLoginCallback callback) {
        Launcher.launchUserCenter(activity, loginData(AccountAction.USER_CENTER, callback), key);
    }

    public void bind(int channel, MpayBindCallback callback) {
        // A new AccountCenterCalls per call, bound to the activity current at that moment.
        new AccountCenterCalls(activity).bind(channel, callback);
    }

    public void unBind(int channel, UnBindCallback callback) {
        new AccountCenterCalls(activity).unBind(channel, callback);
    }

    public void syncRoleInfo(String uid, Map<String, String> roleInfo) {
        new AccountCenterCalls(activity).syncRoleInfo(uid, roleInfo);
    }

    public void openFeedback(FeedbackCallback callback) {
        new AccountCenterCalls(activity).openFeedback(callback);
    }

    /** The age and region form (user-centre entry "lvu_person_info"); submitting sends it to the server. */
    public void openLVU(OnLVUCallback callback) {
        TransmissionData.LoginData data = new TransmissionData.LoginData(SdkContext.getInstance().getUdid(),
                AccountAction.PAY_REGISTER_LVU, AgeRegionCallback.of(callback));
        data.entrance = true;
        Launcher.launchUserCenter(activity, data, "lvu_person_info");
    }

    /** The billing service answers the payment (2000 paid, 2002 pending, else not paid). */
    public void pay(PaymentRequest request, PaymentCallback callback) {
        BillingService.pay(request, callback);
    }

    public boolean showAASDialog(String title, String message, OnSpanClickListener spanListener, String positive,
                                 DialogInterface.OnClickListener onPositive, String negative,
                                 DialogInterface.OnClickListener onNegative) {
        return new AccountCenterCalls(activity).showAASDialog(title, message, spanListener, positive, onPositive, negative, onNegative);
    }

    public MpayFeedbackResult uploadEmail(String uid, String email) {
        return new AccountCenterCalls(activity).uploadEmail(uid, email);
    }

    public void getThirdPartyCredentials(int channel, SyncApiAuthCallback callback) {
        ThirdPartyAuth.getCredentials(activity, channel, callback);
    }

    public void isThirdPartyAuthValid(int channel, CheckApiAuthCallback callback) {
        ThirdPartyAuth.checkValid(activity, channel, callback);
    }
}
