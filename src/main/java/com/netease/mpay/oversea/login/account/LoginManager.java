/*
 * Performs the account server calls for email, guest, Facebook and Google login, binding, session
 * refresh and password changes. One shared instance keeps the base URL and session id that every
 * request is built with, so setServerConfig has to run before requests. Most methods execute a
 * request with the activity and pass the reply to checkResponse, which throws an ApiException with
 * code 10006 and a localized message on a null or failed reply. They then merge the reply into a
 * VerifyResult, either the one passed in or one loaded from AccountDatabase.
 */
package com.netease.mpay.oversea.login.account;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.db.AccountDatabase;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.account.api.AuthRequest;
import com.netease.mpay.oversea.login.account.api.AuthResponse;
import com.netease.mpay.oversea.login.account.api.BaseResponse;
import com.netease.mpay.oversea.login.account.api.BindingInfo;
import com.netease.mpay.oversea.login.account.api.BindingQueryRequest;
import com.netease.mpay.oversea.login.account.api.EmailBindRequest;
import com.netease.mpay.oversea.login.account.api.EmailVerifyRequest;
import com.netease.mpay.oversea.login.account.api.PasswordChangeRequest;
import com.netease.mpay.oversea.login.account.api.PasswordResetRequest;
import com.netease.mpay.oversea.login.account.api.PasswordResponse;
import com.netease.mpay.oversea.login.account.api.ProfileRequest;
import com.netease.mpay.oversea.login.account.api.ProfileResponse;
import com.netease.mpay.oversea.login.account.api.SessionRefreshRequest;
import com.netease.mpay.oversea.login.account.api.SocialBindRequest;
import com.netease.mpay.oversea.login.account.api.SocialBindResponse;
import com.netease.mpay.oversea.login.account.api.SocialLinkRequest;
import com.netease.mpay.oversea.login.account.api.TokenVerifyRequest;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.session.SdkContext;

public class LoginManager {
    private String baseUrl = "https://int-api.example";
    /**
     * Null until setServerConfig sets it; passed to every request.
     */
    private String sessionId;

    private static volatile LoginManager instance;

    private LoginManager() {

    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from both creating
     * one.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    // 释放资源
    public void reset() {
        // Clears the shared state; the next getInstance call creates a new manager with the
        // default base URL and no session id.
        sessionId = null;
        baseUrl = null;
        instance = null;
    }

    /**
     * Device-id login: account and password are passed as null.
     */
    public VerifyResult login(Activity activity, AccountType accountType, String deviceId, VerifyResult cache) throws ApiException {
        return loginInternal(activity, accountType, deviceId, null, null, cache);
    }

    public VerifyResult loginWithAccount(Activity activity, AccountType accountType, String account, String password, VerifyResult cache) throws ApiException {
        return loginInternal(activity, accountType, null, account, password, cache);
    }

    /**
     * Hydra email帐号登录
     */
    public VerifyResult loginByEmail(Activity activity, String email, String code) throws ApiException {
        // Email and code login; unlike loginInternal, no profile request follows, so the user id
        // comes only from a locally stored account.
        AuthResponse login = new AuthRequest(baseUrl, sessionId)
                .withEmail(email, code)
                .execute(activity);
        checkResponse(activity, activity.getString(R.string.netease_mpay_oversea__hydra_email_account), null, login);

        AccountDatabase database = AccountDatabase.getInstance(activity, SdkContext.getInstance().getGameId());
        // A stored account with the same account id is updated in place and keeps its user id;
        // otherwise a new result is made with a null user id. Nothing is saved here.
        VerifyResult loginCache = database.getAccount(login.accountId);
        if (loginCache != null) {
            loginCache.update(login, loginCache.userId);
        } else {
            loginCache = new VerifyResult(login, null);
        }
        return loginCache;
    }

    /**
     * 重置网络连接，需要更新参数
     */
    public synchronized void setServerConfig(String baseUrl, String sessionId) {
        // The session id is always replaced, even by null, while an empty base URL keeps the
        // previous one. Example: setServerConfig("", null) clears sessionId but leaves baseUrl
        // unchanged.
        this.sessionId = sessionId;
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        }
    }

    public VerifyResult verifyToken(Activity activity, String email) throws ApiException {
        // The email is sent as the request's token; on success the method returns null, and on
        // failure checkResponse throws.
        BaseResponse response = new TokenVerifyRequest(baseUrl, sessionId).withToken(email).execute(activity);
        checkResponse(activity, activity.getString(R.string.netease_mpay_oversea__hydra_email_account), null, response);
        return null;
    }

    private VerifyResult loginInternal(Activity activity, AccountType accountType, String deviceId, String account, String password, VerifyResult cache) throws ApiException {
        String name;
        AuthResponse auth = null;
        // Each case first tries a credential stored in cache under its own key (user, uuid,
        // facebook or google) and sends an auth request only when none with a token exists.
        // Example: a GUEST cache holding a uuid credential with token t skips the auth request and
        // goes straight to the profile request with t.
        switch (accountType) {
            case HYDRA_EMAIL:
                name = activity.getString(R.string.netease_mpay_oversea__hydra_email_account);
                auth = findCachedAccount(cache, "user");
                if (auth == null) {
                    auth = new AuthRequest(baseUrl, sessionId)
                            .withUser(account, password)
                            .execute(activity);
                }
                break;
            case GUEST:
                name = activity.getString(R.string.netease_mpay_oversea__guest);
                auth = findCachedAccount(cache, "uuid");
                if (auth == null) {
                    auth = new AuthRequest(baseUrl, sessionId)
                            .withGuest(deviceId)
                            .execute(activity);
                }
                break;
            case FACEBOOK:
                name = activity.getString(R.string.netease_mpay_oversea__facebook);
                auth = findCachedAccount(cache, "facebook");
                if (auth == null) {
                    auth = new AuthRequest(baseUrl, sessionId)
                            .withFacebook(deviceId)
                            .execute(activity);
                }
                break;
            case GOOGLE:
                name = activity.getString(R.string.netease_mpay_oversea__google);
                auth = findCachedAccount(cache, "google");
                if (auth == null) {
                    auth = new AuthRequest(baseUrl, sessionId)
                            .withGoogle(deviceId)
                            .execute(activity);
                }
                break;
            // Any other type sends no request, so auth stays null and checkResponse throws the
            // network error.
            default:
                name = activity.getString(R.string.netease_mpay_oversea__google);
                break;
        }

        // Throws on a null or unsuccessful response, so auth is non-null past this line.
        checkResponse(activity, name, cache, auth);

        // The profile request needs the auth token, so it can only follow the auth check.
        ProfileResponse userInfo = new ProfileRequest(baseUrl, sessionId, auth.token).execute(activity);
        checkResponse(activity, name, cache, userInfo);
        // A given cache object is updated in place; without one, a new result is built from the
        // auth reply and user id.
        if (cache != null) {
            cache.update(auth, userInfo.userId);
        } else {
            cache = new VerifyResult(auth, userInfo.userId);
        }
        // On the device-id path account is null, and it is passed along as is; the display name is
        // passed back unchanged.
        cache.setAccountInfo(account, cache.displayName);
        return cache;
    }

    /**
     * 绑定 Hydra email 账号
     */
    public VerifyResult bindEmail(Activity activity, String email, String password, VerifyResult cache) throws ApiException {
        // Sends email and password to the bind endpoint, then follows the loginInternal pattern:
        // profile lookup with the returned token, then a merge into cache.
        AuthResponse response = new EmailBindRequest(baseUrl, sessionId)
                .withEmail(email, password)
                .execute(activity);
        checkResponse(activity, activity.getString(R.string.netease_mpay_oversea__hydra_email_account), cache, response);

        ProfileResponse userInfo = new ProfileRequest(baseUrl, sessionId, response.token).execute(activity);
        checkResponse(activity, activity.getString(R.string.netease_mpay_oversea__hydra_email_account), cache, userInfo);

        if (cache != null) {
            cache.update(response, userInfo.userId);
        } else {
            cache = new VerifyResult(response, userInfo.userId);
        }
        cache.setAccountInfo(email, cache.displayName);

        return cache;
    }

    public VerifyResult refreshSession(Activity activity, VerifyResult cache) throws ApiException {
        // Without a cached account there is nothing to refresh, so this throws with the same 10006
        // code used for failed replies.
        if (cache == null) {
            String name = activity.getString(R.string.netease_mpay_oversea__hydra_email_account);
            String error = activity.getString(R.string.netease_mpay_oversea__login_connect_err, name);
            throw new ApiException(new ApiError(10006, error));
        }
        // Uses the cached account id and user id; on success the cache is returned as it was, not
        // updated from the reply.
        BaseResponse response = new SessionRefreshRequest(baseUrl, sessionId, cache.id, cache.userId).execute(activity);
        checkResponse(activity, activity.getString(R.string.netease_mpay_oversea__hydra_email_account), cache, response);

        return cache;
    }

    public VerifyResult bindSocial(Activity activity, String token, VerifyResult cache) throws ApiException {
        // cache must not be null, since its credential token is read before any check.
        ProfileResponse userInfo = new ProfileRequest(baseUrl, sessionId, cache.credential.token).execute(activity);
        checkResponse(activity, activity.getString(R.string.netease_mpay_oversea__hydra_email_account), cache, userInfo);

        // The user id is stored before the link request, so it stays set even if linking then
        // fails.
        cache.setUserId(userInfo.userId);
        BaseResponse response = new SocialLinkRequest(baseUrl, sessionId, userInfo.userId)
                .withToken(token)
                .execute(activity);

        checkResponse(activity, activity.getString(R.string.netease_mpay_oversea__hydra_email_account), cache, response);

        return cache;
    }

    /**
     * 获取hydra email绑定关系
     */
    public BindingInfo fetchAccountInfo(Activity activity, AccountType accountType, String id) throws ApiException {
        AuthResponse login = null;
        String name;

        // Only Facebook, Google and guest send an auth request; any other type leaves login null
        // and returns null without a network call.
        switch (accountType) {
            case FACEBOOK:
                //获取Facebook的状态
                name = activity.getString(R.string.netease_mpay_oversea__facebook);
                login = new AuthRequest(baseUrl, sessionId)
                        .withFacebook(id)
                        .execute(activity);
                break;
            case GOOGLE:
                //获取google的状态
                name = activity.getString(R.string.netease_mpay_oversea__google);
                login = new AuthRequest(baseUrl, sessionId)
                        .withGoogle(id)
                        .execute(activity);
                break;
            case GUEST:
                //获取游客的状态
                name = activity.getString(R.string.netease_mpay_oversea__guest);
                login = new AuthRequest(baseUrl, sessionId)
                        .withGuest(id)
                        .execute(activity);
                break;
            default:
                name = activity.getString(R.string.netease_mpay_oversea__google);
                break;
        }

        if (login == null) {
            return null;
        }

        // result is null here, so a code 21 reply removes no stored account.
        checkResponse(activity, name, null, login);

        //获取本次绑定状态
        // The binding query uses the authId and type from the auth response just checked.
        return new BindingQueryRequest(baseUrl, sessionId, login.authId, login.type).execute(activity);
    }

    public VerifyResult resetPassword(Activity activity, String appId, String code) throws ApiException {

        // The reset is made by code alone; appId only selects the database searched afterwards.
        PasswordResponse response = new PasswordResetRequest(baseUrl, sessionId, code).execute(activity);
        checkResponse(activity, activity.getString(R.string.netease_mpay_oversea__hydra_email_account), null, response);

        AccountDatabase database = AccountDatabase.getInstance(activity, appId);
        VerifyResult cache = database.getAccount(response.accountId);
        // When no account with the returned id is stored, null is returned although the reset
        // succeeded; a found account is updated in memory and returned without being saved here.
        if (cache != null) {
            cache.setAccountInfo(response.account, response.displayName);
            cache.setToken(response.token);
            cache.setProfile(response.profile);
        }

        return cache;
    }

    public VerifyResult changeEmailPassword(Activity activity, String appId, String email, String newPassword, String accountId) throws ApiException {

        AccountDatabase database = AccountDatabase.getInstance(activity, appId);
        // accountId is the local account key; with no stored account nothing is sent and null
        // is returned.
        VerifyResult cache = database.getAccount(accountId);
        if (cache == null) {
            return null;
        }

        String name = activity.getString(R.string.netease_mpay_oversea__hydra_email_account);
        // The verify request must succeed before the change request is sent, because a failed
        // check throws and ends the method.
        checkResponse(activity, name, cache, new EmailVerifyRequest(baseUrl, sessionId, cache.userId).withPassword(newPassword).execute(activity));

        PasswordResponse response = new PasswordChangeRequest(baseUrl, sessionId, accountId, cache.userId).withEmail(email).execute(activity);
        checkResponse(activity, name, cache, response);

        // After the change the token, account info, login type and profile are updated, then the
        // account is saved.
        cache.setToken(response.token);
        cache.setAccountInfo(email, response.displayName);
        cache.loginType = "user";
        cache.setProfile(response.profile);
        database.saveAccount(cache);
        return cache;
    }

    /**
     * Throws for a null reply, with the network error text, or for a reply whose success flag is
     * false, and returns normally only on success. Every failure uses ApiError code 10006; the
     * server's code only chooses the message.
     */
    private void checkResponse(Activity activity, String name, VerifyResult result, BaseResponse response) throws ApiException {
        if (response == null) {
            String error = activity.getString(R.string.netease_mpay_oversea__login_network_err_others);
            throw new ApiException(new ApiError(10006, error));
        }

        if (!response.success) {
            String message;
            // Codes 5, 6 and 21 map to local strings; any other code shows the server's message.
            switch (response.code) {
                case 5:
                    message = activity.getString(R.string.netease_mpay_oversea__bind_error_repeatbinding);
                    break;
                case 6:
                    message = activity.getString(R.string.netease_mpay_oversea__hydra_email_exists_error);
                    break;
                case 21:
                    // also removes the locally saved account
                    message = activity.getString(R.string.netease_mpay_oversea__login_connect_err, name);
                    // Example: a code 21 reply with result.id a1 removes account a1 from the
                    // game's database, then throws the connect error naming the account type.
                    if (result != null && !TextUtils.isEmpty(result.id)) {
                        AccountDatabase database = AccountDatabase.getInstance(activity, SdkContext.getInstance().getGameId());
                        database.removeAccount(result.id);
                    }
                    break;
                default:
                    message = response.message;
                    break;
            }
            throw new ApiException(new ApiError(10006, message));
        }
    }

    // 用缓存的绑定凭证构造登录结果，没有可用的 token 时返回 null
    private AuthResponse findCachedAccount(VerifyResult cache, String type) {
        AuthResponse auth = null;
        if (cache != null) {
            Credential bindingCredential = cache.credentials.get(type);
            if (bindingCredential != null) {
                auth = new AuthResponse();
                auth.accountId = cache.id;
                auth.authId = bindingCredential.authId;
                auth.token = bindingCredential.token;
                auth.type = type;
                // success is forced true so the cached reply passes checkResponse in
                // loginInternal.
                auth.success = true;
                // A credential with an empty token counts as no cache, so the caller falls back to
                // a request.
                if (TextUtils.isEmpty(auth.token)) {
                    auth = null;
                }
            }
        }
        return auth;
    }

    public VerifyResult loginWithSaved(Activity activity, AccountType accountType, String id, VerifyResult cache) throws ApiException {

        String name;
        SocialBindResponse response = null;

        // No request is sent without a cached account; null is returned instead of an error.
        if (cache == null) {
            return null;
        }

        switch (accountType) {
            case FACEBOOK:
                //获取Facebook的状态
                name = activity.getString(R.string.netease_mpay_oversea__facebook);
                response = new SocialBindRequest(baseUrl, sessionId, cache.id, cache.userId).withFacebook(id).execute(activity);
                break;
            case GOOGLE:
                //获取google的状态
                name = activity.getString(R.string.netease_mpay_oversea__google);
                response = new SocialBindRequest(baseUrl, sessionId, cache.id, cache.userId).withGoogle(id).execute(activity);
                break;
            // Other types send nothing; response stays null and checkResponse throws the network
            // error.
            default:
                name = activity.getString(R.string.netease_mpay_oversea__unknown);
                break;
        }

        checkResponse(activity, name, cache, response);

        // The social bind reply is merged into cache while its stored user id is kept.
        cache.update(response, cache.userId);
        return cache;
    }
}
