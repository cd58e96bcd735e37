/*
 * Bridges the SdkBase channel interface to the MpayOverseaApi account and payment library. init
 * has to run first: it builds the GameConfig and the library instance that the later calls use.
 * Login, bind, unbind and user-center requests hand the library one of four callback objects,
 * which write the account into props (UIN, SESSION, bound types) and report through loginDone or
 * logoutDone. extendFunc dispatches JSON commands by methodId and answers through extendFuncCall
 * with the same JSON plus result fields. Payments, shares, friend queries and ranks go to packaged
 * sub-SDKs in sdkInstMap or loginSdkInstMap when these hold the key.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.CheckAutoLoginCallback;
import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.MpayFeedbackResult;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.OnLVUCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.PaymentRequest;
import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.widget.OnSpanClickListener;
import com.netease.ntunisdk.base.JfGas;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryRankInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two numbering schemes meet here: the library's login-type ids, which getMpayLoginType gives for
 * a name ("google" is 3), and the unisdk auth ids reported to the game, which getUniAuthType gives
 * (3 becomes 5). Bound types are stored in both forms.
 */
public class SdkNeteaseGlobal extends SdkBase {

    /**
     * Returned by both getSDKVersion and getUniSDKVersion.
     */
    private static final String VER = "2.24.0";
    private static final String TAG = "UniSDK netease_global";
    private static final String CHANNEL = "netease_global";

    /**
     * Feature key that init switches on together with the FEATURE_* flags.
     */
    private static final String MODE_HAS_LVU_DIALOG = "FEATURE_HAS_LVU_DIALOG";

    /**
     * Fallback order for checkOrder when the order's own channel is not a packaged sub-SDK. The
     * first of these keys found in sdkInstMap takes the order, so with both mycard and google_play
     * packaged, mycard wins.
     */
    private static final String[] PAY_CHANNELS_ORDER = new String[]{"amazon", "mycard", "google_play"};

    /**
     * Unisdk auth ids that getUniAuthType returns for library ids 20, 21, 18, 23 and 22
     * respectively; the other cases there use literal numbers.
     */
    private static final int AUTH_NAVER = 31;
    private static final int AUTH_HYDRA_EMAIL = 32;
    private static final int AUTH_HUAWEI = 33;
    private static final int AUTH_TIKTOK = 34;
    private static final int AUTH_EMAIL = 35;

     /**
      * Unisdk ids that getUniAuthType returns for library ids 16 and 24.
      */
     private static final int AUTH_APPLE = 27;
     private static final int AUTH_DISCORD = 37;

    /**
     * Channel names shared by getMpayLoginType (name to library id) and getUniAuthTypeName
     * (library id to name), so both directions use the same spelling.
     */
    private static final String NT_AUTH_NAME_NAVER = "naver";
    private static final String NT_AUTH_NAME_HYDRA_EMAIL = "hydra_email";
    private static final String NT_AUTH_NAME_HUAWEI = "huawei";
    private static final String NT_AUTH_NAME_EMAIL = "email";
    private static final String NT_AUTH_NAME_TIKTOK = "tiktok";
    private static final String NT_AUTH_NAME_APPLE = "apple";
    private static final String NT_AUTH_NAME_DISCORD = "discord";

    /**
     * Map keys and channel names. LINEGAME and KAKAO are looked up in sdkInstMap, and GOOGLE,
     * LINE, TWITTER and FACEBOOK_SDK in loginSdkInstMap. Several of them also serve as channel
     * names in getMpayLoginType.
     */
    private static final String LINEGAME = "linegame";
    private static final String LINE = "line";
    private static final String GOOGLE = "google";
    private static final String GOOGLE_PLAY = "google_play";
    private static final String KAKAO = "kakao";
    private static final String TWITTER = "twitter";
    private static final String MYCARD = "mycard";
    private static final String AMAZON = "amazon";
    private static final String FACEBOOK_SDK = "facebook_sdk";
    /**
     * Used as a JSON key in the setLanguage, setFontPath and updateConfig commands, and also as a
     * methodId of its own in extendFunc.
     */
    public static final String HIDE_LOGIN_CLOSE_BUTTON = "hideLoginCloseButton";
    /**
     * Null until init runs. Login, logout, the uid, session and device getters, and both
     * extendFunc overloads check it and return early.
     */
    private MpayOverseaApi mSdkInstance;
    /**
     * The callback objects are created once in the constructor and reused across requests, so none
     * of them holds per-request state.
     */
    private LoginCallback mLoginCallback;
    private CenterCallback mCenterCallback;
    private SingleBindCallback mBindCallback;
    private UniUnbindCallback mUnbindCallback;
    private GameConfig mGameConfig;

    /**
     * Unisdk ids and names of the account's bound login types, index-aligned. setLoginType fills
     * them after a login or bind, and processCurrentUser fills them after getCurrentUser or
     * refreshUser; isBinded reads the names.
     */
    private int[] mBoundTypes = null;
    /**
     * Unisdk id of the current login type, returned by getAuthType. Its start value 0 is also what
     * getUniAuthType gives for an unknown type.
     */
    private int mLoginType = 0;
    private String[] mBoundTypeNames = null;
    /**
     * Starts as "unlogin", the same text getUniAuthTypeName gives for an unknown type.
     * getLineGameUid reads it through getAuthTypeName.
     */
    private String mLoginTypeName = "unlogin";
    /**
     * linegame account id. It is "" (or the library's "0" once an order has read it) when the
     * login is not linegame, and it may be updated asynchronously by getLineGameUid.
     */
    private String lineGameMid = "";

    /**
     * Only init reads this, so setDebugMode must be called before init to have any effect.
     */
    private boolean debugMode = false;
    /**
     * True when the WRITE_EXTERNAL_STORAGE config value is exactly "1". In that case init enables
     * the sdcard permission request whatever ENABLE_REQUEST_SDCARD_PERMISSION holds.
     */
    private boolean isNeedWriteExternalStorage = false;
    /**
     * Last non-empty font path passed to setLanguage or setFontPath. A later call of either
     * command that omits "path" applies this one again.
     */
    private String mCachedFontPath;

    /**
     * Only builds the callback objects; the library instance is created later, in init.
     */
    public SdkNeteaseGlobal(Context ctx) {
        super(ctx);
        mLoginCallback = new LoginCallback();
        mCenterCallback = new CenterCallback();
        mBindCallback = new SingleBindCallback();
        mUnbindCallback = new UniUnbindCallback();
    }

    /**
     * Handles unbind results. Success refreshes the bound types through didBind, which reports
     * loginDone(13). A failure is only logged, so the game gets no loginDone for it.
     */
    private class UniUnbindCallback implements UnBindCallback {

        @Override
        public void onSuccess(User user) {
            UniSdkUtils.i(TAG, "UnBindCallback-onSuccess: "+user);
            // user may be null here; didBind then returns without reporting anything.
            if(user != null){
                UniSdkUtils.i(TAG,
                        String.format(Locale.US, "UnBindCallback-onSuccess, thread=%d, uid=%s, devId=%s",
                                Thread.currentThread().getId(), user.uid, user.deviceId));
            }
            didBind(user);
        }

        @Override
        public void onFailure(int code, String msg) {
            UniSdkUtils.w(TAG,
                    String.format(Locale.US, "UnBindCallback-onFailure, code=%d, msg=%s", code, msg));
            // saveClientLog uses putOpt, so a null msg drops raw_msg from the log entry.
            saveClientLog("func", "UnBindCallback.onFailure", "step", "loginDone", "raw_code", code + "", "raw_msg", msg);
        }

        /**
         * The library ended the session. The common props are reset before logoutDone(3) is sent,
         * so anything the game reads in response already sees the reset state.
         */
        @Override
        public void onLogout() {
            UniSdkUtils.w(TAG, "onLogout");
            // 被顶号,清理登录信息
            resetProp();
            // 发送一个登出事件
            logoutDone(3);
            saveClientLog("func", "UnBindCallback.onUserLogout", "step", "logoutDone");
        }
    }

    /**
     * Receives the result of binding a single channel, which guestBind starts when BIND_TYPE is
     * non-zero. Success goes through didBind; a failure is only logged and no loginDone follows,
     * unlike a login failure.
     */
    private class SingleBindCallback implements MpayBindCallback {

        @Override
        public void onBindSuccess(User user) {
            UniSdkUtils.i(TAG, getClass().getSimpleName() + ": " + user);
            if(user != null){
                UniSdkUtils.i(TAG,
                        String.format(Locale.US, getClass().getSimpleName() + "-onBindSuccess, thread=%d, uid=%s, devId=%s",
                                Thread.currentThread().getId(), user.uid, user.deviceId));
            }
            didBind(user);
        }

        @Override
        public void onFailure(int code, String msg) {
            UniSdkUtils.w(TAG,
                    String.format(Locale.US, getClass().getSimpleName() + "-onFailure, code=%d, msg=%s", code, msg));
        }

        /**
         * Follows the same reset-then-logoutDone(3) order as UniUnbindCallback.onLogout.
         */
        @Override
        public void onUserLogout() {
            UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onUserLogout");
            // 被顶号,清理登录信息
            resetProp();
            // 发送一个登出事件
            logoutDone(3);
            saveClientLog("func", "MpayBindCallback.onUserLogout", "step", "logoutDone");
        }
    }

    /**
     * Shared result handler for login, switchAccount and the guest logins, and, through the
     * CenterCallback subclass, for the user and bind centers. Success writes the account into
     * props and reports loginDone(0). A closed dialog reports loginDone(13) through didBind. A
     * failure maps the library code to a unisdk code.
     */
    private class LoginCallback implements MpayLoginCallback {

        @Override
        public void onLoginSuccess(User user) {
            // user is dereferenced with no null check, so the library must pass a user on success.
            String info = String.format(Locale.US, getClass().getSimpleName() + "-onLoginSuccess, uid=%s, devId=%s",
                    user.uid, user.deviceId);
            UniSdkUtils.i(TAG, info);

            StringBuilder sb = new StringBuilder();
            sb.append(", boundTypes=").append(Arrays.toString(user.boundTypes))
                    .append(", loginType=").append(user.loginType);
            UniSdkUtils.i(TAG, "onLoginSuccess" + sb.toString());
            // 下面进入真正的登录成功处理流程
            setPropStr("UIN", user.uid);
            setPropStr("SESSION", user.token);
            setPropStr("DEVICE_ID", user.deviceId);
            // setLoginType has to run before getLineGameUid, because getLineGameUid decides by
            // getAuthTypeName, the name that setLoginType has just stored.
            setLoginType(user);
            setPropInt("LOGIN_STAT", 1);
            setPropInt("MINOR_STATUS", user.minorStatus);
            setJFSauth("deviceid", user.deviceId, false);
            // The asynchronous part of this lookup can finish after the loginDone(0) below, so
            // lineGameMid may still be unset when the first order is built.
            getLineGameUid();
            saveClientLog("func", "MpayLoginCallback.onLoginResult", "step", "loginDone", "unisdk_code", "0", "raw_code", "onLoginSuccess", "raw_msg", info + sb.toString());
            loginDone(0);
        }

        /**
         * Called when a library dialog such as the user center closes. A non-null user means the
         * account may have changed: MINOR_STATUS is refreshed and didBind reports loginDone(13). A
         * null user only logs hasBindChanged=false and reports nothing.
         */
        @Override
        public void onDialogFinish(User user) {
            UniSdkUtils.i(TAG, getClass().getSimpleName() + ": " + user);
            boolean hasBindChanged = false;
            if (user != null) {
                UniSdkUtils.i(TAG,
                        String.format(Locale.US, getClass().getSimpleName() + "-onDialogFinish, thread=%d, uid=%s, devId=%s",
                                Thread.currentThread().getId(), user.uid, user.deviceId));
                setPropInt("MINOR_STATUS", user.minorStatus);
                hasBindChanged = true;
            }
            saveClientLog("func", "onDialogFinish", "step", "open_manager_done", "hasBindChanged", hasBindChanged + "");
            didBind(user);
        }

        /**
         * Maps library failure codes to unisdk login codes. 1000 gives 1 and resets props. 1008
         * gives 14 and leaves the props and bound types untouched. Any other code, such as -1 from
         * a declined auto login, gives 10, drops mBoundTypes and resets props. The raw code,
         * message and minor status are stored as props first.
         */
        @Override
        public void onFailure(int code, String msg, int minorStatus) {
            UniSdkUtils.w(TAG,
                    String.format(Locale.US, getClass().getSimpleName() + "-onFailure, code=%d, msg=%s, minor_status=%d", code, msg, minorStatus));
            setPropInt("NETEASE_GLOBAL_LOGIN_CODE", code);
            setPropStr("NETEASE_GLOBAL_LOGIN_MSG", msg);
            setPropInt("MINOR_STATUS", minorStatus);

            int unisdkCode;
            switch (code) {
                case 1000:
                    unisdkCode = 1;
                    resetProp();
                    break;
                case 1008:
                    unisdkCode = 14;
                    break;
                default:
                    unisdkCode = 10;
                    mBoundTypes = null;
                    resetProp();
                    break;
            }
            loginDone(unisdkCode);
            saveClientLog("func", "MpayLoginCallback.onFailure", "step", "loginDone", "unisdk_code", unisdkCode+ "", "raw_code", code + "", "raw_msg", msg, "minaStatus", minorStatus + "");
        }

        /**
         * MINOR_STATUS goes back to 102, the value login and logout also set, before the reset and
         * logoutDone(3).
         */
        @Override
        public void onUserLogout() {
            UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onUserLogout");
            setPropInt("MINOR_STATUS", 102);
            // 被顶号,清理登录信息
            resetProp();
            // 发送一个登出事件
            logoutDone(3);
            saveClientLog("func", "MpayLoginCallback.onUserLogout", "step", "logoutDone");
        }
    }

    /**
     * Passed to the user center, the bind center and keyed user-center entries. It keeps the
     * inherited success, dialog and logout handling but ignores failures, so a failed center
     * request neither resets the login props nor sends loginDone. presentUserCenter relies on this
     * when it forwards an exception here.
     */
    private class CenterCallback extends LoginCallback {

        @Override
        public void onFailure(int code, String msg, int minorStatus) {
        }
    }

    /**
     * Maps the LANGUAGE_CODE prop to a GameLanguage by exact, case-sensitive match. "ZH_HANS" and
     * "ZH_CN" give ZH_CN, and "ZH_HANT" and "ZH_HK" give ZH_HK. A missing, lower-case or unlisted
     * code such as "it" falls back to EN.
     */
    private GameLanguage getLanguage() {
        final String code = getPropStr("LANGUAGE_CODE");
        GameLanguage result = GameLanguage.EN;
        if ("ZH_HANS".equals(code) || "ZH_CN".equals(code)) {
            result = GameLanguage.ZH_CN;
        } else if ("ZH_HANT".equals(code) || "ZH_HK".equals(code)) {
            result = GameLanguage.ZH_HK;
        } else if ("ZH_TW".equals(code)) {
            result = GameLanguage.ZH_TW;
        } else if ("EN".equals(code)) {
            result = GameLanguage.EN;
        } else if ("PT".equals(code)) {
            result = GameLanguage.PT;
        } else if ("RU".equals(code)) {
            result = GameLanguage.RU;
        } else if ("DE".equals(code)) {
            result = GameLanguage.DE;
        } else if ("ES".equals(code)) {
            result = GameLanguage.ES;
        } else if ("FR".equals(code)) {
            result = GameLanguage.FR;
        } else if ("HI".equals(code)) {
            result = GameLanguage.HI;
        } else if ("IN".equals(code)) {
            result = GameLanguage.IN;
        } else if ("JA".equals(code)) {
            result = GameLanguage.JA;
        } else if ("KO".equals(code)) {
            result = GameLanguage.KO;
        } else if ("TH".equals(code)) {
            result = GameLanguage.TH;
        } else if ("VI".equals(code)) {
            result = GameLanguage.VI;
        } else if ("TR".equals(code)) {
            result = GameLanguage.TR;
        }
        UniSdkUtils.i(TAG, "currentLanguage:" + result.getLanguage());
        return result;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    /**
     * Sets the feature flags, builds mGameConfig from the APPID, DOMAIN, JF_GAMEID and
     * LANGUAGE_CODE props, creates mSdkInstance and reports finishInit(0). No failure code is ever
     * passed to the listener; an exception propagates out of init instead.
     */
    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "try netease init current thread:" + Thread.currentThread().getId());
        setFeature("FEATURE_HAS_GUEST", true);
        setFeature("FEATURE_HAS_GUEST_BIND", true);
        setFeature("FEATURE_HAS_SHARE", true);
        setFeature("FEATURE_NEED_UNITED_LOGIN", true);
        setFeature("FEATURE_HAS_QUERYSKUDETAILS", true);
        setFeature("FEATURE_HAS_ACHIEVEMENT", true);
        setFeature("FEATURE_HAS_MANAGER", true);
        setFeature("FEATURE_HAS_SWITCH_ACCOUNT", true);
        setFeature("FEATURE_HAS_LOGOUT", true);
        setFeature("FEATURE_HAS_FRIEND", true);
        setFeature("FEATURE_HAS_RANK", true);
        setFeature(MODE_HAS_LVU_DIALOG, true);
        // use to init
        String jfGameId = getPropStr("JF_GAMEID");
        String appId = getPropStr("APPID");
        String domainUrl = getPropStr("DOMAIN");
        String writeExternalStorage = getPropStr("WRITE_EXTERNAL_STORAGE");
        UniSdkUtils.i(TAG, "writeExternalStorage: " + writeExternalStorage);
        boolean invalidDomain = ((TextUtils.isEmpty(domainUrl) || !(domainUrl.startsWith("http://") || domainUrl.startsWith("https://"))));
        // Debug turns on through setDebugMode(true) before init, or when a file named CHANNEL +
        // "_debug_on" exists in the app's external files directory.
        boolean useDebug = debugMode || new File(myCtx.getExternalFilesDir(null), CHANNEL + "_debug_on").exists();

        // Only the exact string "1" counts; values such as "true" or " 1" leave the flag false.
        isNeedWriteExternalStorage = writeExternalStorage != null && writeExternalStorage.equals("1");
        GameLanguage lang = getLanguage();

        if (invalidDomain) {
            UniSdkUtils.i(TAG, "invalid domain: " + domainUrl + ", use default");
            // Both branches attach JF_GAMEID. The custom-domain branch calls getLanguage a second
            // time, which gives the same language and logs it again.
            mGameConfig = GameConfig.genDefaultConfig(appId, getAppChannel(), lang, useDebug);
            mGameConfig.setJfGameId(jfGameId);
        } else {
            UniSdkUtils.i(TAG, "use custom domain: " + domainUrl);
            mGameConfig = new GameConfig(appId, getAppChannel(), domainUrl, getLanguage(), useDebug);
            mGameConfig.setJfGameId(jfGameId);
        }
        UniSdkUtils.i(TAG, "jsGameId: " + mGameConfig.jfGameId);
        // myCtx must be an Activity; otherwise this cast throws ClassCastException and finishInit
        // is never reached. The device id handed to the library comes from the base class, not
        // from this class's override, which returns DEVICE_ID only after login.
        mSdkInstance = new MpayOverseaApi((Activity) myCtx, super.getDeviceId(), mGameConfig);
        UniSdkUtils.i(TAG, "openDebug=" + useDebug);
        mSdkInstance.enableDebugMode(useDebug);
        // WRITE_EXTERNAL_STORAGE=1 takes priority. Otherwise ENABLE_REQUEST_SDCARD_PERMISSION
        // decides, defaulting to 0 (off) here but to 1 in the extendFunc command of the same name.
        if (isNeedWriteExternalStorage) {
            mSdkInstance.enableRequestSdcardPermission(isNeedWriteExternalStorage);
        } else {
            int enableStorage = getPropInt("ENABLE_REQUEST_SDCARD_PERMISSION", 0);
            mSdkInstance.enableRequestSdcardPermission(enableStorage == 1);
        }
        // The country of the device locale, e.g. "TW", is stored globally as line_region;
        // getJfQueryOrderlMap later sends it as region.
        String country = myCtx.getResources().getConfiguration().locale.getCountry();
        SdkMgr.getInst().setPropStr("line_region", country);
        // A skin is applied only when SKIN_TYPE is non-empty; the setSkin command can change it
        // later.
        String skinType = getPropStr("SKIN_TYPE");
        if (!TextUtils.isEmpty(skinType)) {
            mSdkInstance.setSkinPath(skinType);
        }

        saveClientLog("func", "init", "step", "onInitDone");

        if (listener != null) {
            listener.finishInit(0);
        }
    }

    @Override
    protected void doSepcialConfigVal(JSONObject obj) {
        doConfigVal(obj, "WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Common ending for a bind, an unbind or a closed dialog. A null user stops here and nothing
     * is reported. Otherwise the bound and login types are refreshed from the user, the linegame
     * id is looked up again, and loginDone(13) is sent. The log entry names
     * MpayLoginCallback.onDialogFinish whichever callback made the call.
     */
    private void didBind(User user) {
        if(user == null){
            return;
        }
        StringBuilder debugMsg = new StringBuilder();
        debugMsg.append("boundTypes=").append(Arrays.toString(user.boundTypes));
        UniSdkUtils.i(TAG, "onBindSuccess," + debugMsg);
        setLoginType(user);
        getLineGameUid();
        saveClientLog("func", "MpayLoginCallback.onDialogFinish", "step", "loginDone", "unisdk_code", "13", "raw_code", "onDialogFinish", "raw_msg", debugMsg.toString());
        loginDone(13);
    }

    /**
     * Uses mLoginCallback, so a switch ends the way a login does: loginDone(0) on success, or a
     * mapped code on failure. There is no mSdkInstance check here; before init the call throws
     * inside the try, and only a warning is logged.
     */
    @Override
    public void switchAccount() {
        UniSdkUtils.i(TAG, "switchAccount");
        try {
            mSdkInstance.presentAccountSwitch(mLoginCallback);
            saveClientLog("func", "switchAccount", "step", "switchAccount_start");
        } catch (Exception e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }

    @Override
    public void setDebugMode(boolean mode) {
        UniSdkUtils.i(TAG, "setDebugMode to " + mode);
        debugMode = mode;
    }

    /**
     * Returns "not_login" both before init and when hasLogin() is false. Otherwise it returns the
     * SESSION prop that LoginCallback.onLoginSuccess wrote.
     */
    @Override
    public String getLoginSession() {
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return "not_login";
        }
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    /**
     * Reads the DEVICE_ID stored at login, not the base-class id that init hands to the library.
     * Returns "" before init or before login.
     */
    @Override
    public String getDeviceId() {
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return "";
        }
        if (hasLogin()) {
            return getPropStr("DEVICE_ID");
        } else {
            return "";
        }
    }

    /**
     * Returns the UIN from the last successful login, or "" before init or before login.
     * upLoadUserInfo and the email upload send this value.
     */
    @Override
    public String getLoginUid() {
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return "";
        }
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    /**
     * Tells the payment backend when the player is on a linegame account. sub_channel=line is
     * added only when the id (kept from login by getLineGameUid, else the library's) is non-empty
     * and other than "0"; otherwise the map stays empty.
     */
    @Override
    public Map<String, String> getJfPaylMap(final OrderInfo ordInfo) {
        Map<String, String> props = new HashMap<String, String>();
        // 如果有line_mid传递到后端, 非line渠道为0
        if (TextUtils.isEmpty(lineGameMid)) lineGameMid = mSdkInstance.getLineGameAccount();
        // Example: with lineGameMid "" and the library returning "0", the map stays empty; with a
        // stored id such as "U123", it becomes {sub_channel=line}.
        if (!TextUtils.isEmpty(lineGameMid) && !lineGameMid.equals("0")) {
            props.put("sub_channel", LINE);
            UniSdkUtils.d(TAG, "getJfPaylMap mid: " + lineGameMid);
        } else {
            UniSdkUtils.d(TAG, "getJfPaylMap mid: 0");
        }
        return props;
    }

    /**
     * Sends region (the country stored by init) and mid on every order query, even when mid is ""
     * or "0", whereas getJfPaylMap adds its key only for a real linegame id. When lineGameMid is
     * empty the library is asked for the id, which requires init to have run.
     */
    @Override
    public Map<String, String> getJfQueryOrderlMap(final OrderInfo ordInfo) {
        Map<String, String> props = new HashMap<String, String>();
        props.put("region", SdkMgr.getInst().getPropStr("line_region"));
        if (TextUtils.isEmpty(lineGameMid)) lineGameMid = mSdkInstance.getLineGameAccount();
        UniSdkUtils.d(TAG, "getJfQueryOrderlMap mid: " + lineGameMid);
        props.put("mid", lineGameMid);
        return props;
    }

    /**
     * Routes the order to a payment provider. The first choice is a sub-SDK keyed by the order's
     * own channel, then the first packaged channel in PAY_CHANNELS_ORDER, and only if neither
     * exists the library's payment wall. The sub-SDK paths return at once and report through that
     * SDK; only the payment-wall path calls checkOrderDone here.
     */
    @Override
    public void checkOrder(final OrderInfo order) {
        UniSdkUtils.i(TAG, "checkOrder: " + OrderInfo.obj2Json(order));
        final String orderChannel = order.getOrderChannel();
        if (sdkInstMap.containsKey(orderChannel)) {
            UniSdkUtils.i(TAG, orderChannel + " checkOrder");
            order.setOrderChannel(orderChannel);
            sdkInstMap.get(orderChannel).checkOrder(order);
            return;
        }
        // Example: an order with channel "", while mycard and google_play are packaged, goes to
        // mycard and has its channel rewritten to "mycard".
        for (String channel : PAY_CHANNELS_ORDER) {
            if (sdkInstMap.containsKey(channel)) {
                UniSdkUtils.i(TAG, channel + " checkOrder");
                order.setOrderChannel(channel);
                sdkInstMap.get(channel).checkOrder(order);
                return;
            }
        }

        if (mSdkInstance != null) {
            UniSdkUtils.i(TAG, "netease_global payment-wall");
            PaymentRequest.Builder builder = new PaymentRequest.Builder();
            builder.setCurrency(order.getOrderCurrency());
            builder.setGoodsCount(order.getCount());
            builder.setGoodsID(order.getProductId());
            builder.setGoodsName(order.getProductName());
            builder.setOrderID(order.getOrderId());
            // The price sent is the total, unit price times count: a unit price of 6 with count 3
            // gives 18, while setGoodsCount still carries 3.
            builder.setPrice(order.getProductCurrentPrice() * order.getCount());
            builder.setOrderInfo(OrderInfo.obj2Json(order));

            // The USE_BOACOMPRA_PAYMENT feature selects pay method 6; without it the builder keeps
            // its default.
            if (hasFeature("USE_BOACOMPRA_PAYMENT")) {
                builder.setPayMethod(6);
            }

            try {
                mSdkInstance.pay(builder.build(), new PaymentCallback() {
                    @Override
                    public void onPaymentFinish(int rc) {
                        UniSdkUtils.i(TAG, "onPaymentFinish: " + rc);
                        // Library result codes become order statuses: 2000 gives 2, 2002 gives 11,
                        // and any other code, such as 2001, gives 3 with the raw code as the error
                        // reason.
                        switch (rc) {
                            case 2000:
                                order.setOrderStatus(2);
                                break;
                            case 2002:
                                order.setOrderStatus(11);
                                break;
                            default:
                                order.setOrderStatus(3);
                                order.setOrderErrReason(rc + "");
                                break;
                        }
                        saveClientLog("func", "PaymentCallback.onPaymentFinish", "step", "checkOrderDone", "unisdk_code", order.getOrderStatus() + "", "raw_code", rc + "");
                        checkOrderDone(order);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the library login call by the LOGIN_TYPE prop: 0 is a plain login, 4 a new guest, 2
     * the channel named by AUTH_CHANNEL, 3 a migrate-code login, and 1 an auto login if the
     * library allows one. Every result arrives in mLoginCallback. An unknown LOGIN_TYPE such as 7
     * starts nothing but still logs login_start.
     */
    @Override
    public void login() {
        UniSdkUtils.i(TAG, "login");
        // MINOR_STATUS is reset to 102 even when init has not run.
        setPropInt("MINOR_STATUS", 102);
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return;
        }
        try {
            int loginType = getPropInt("LOGIN_TYPE", 0);
            switch (loginType) {
                case 0:
                    mSdkInstance.login(mLoginCallback);
                    break;
                case 4:
                    mSdkInstance.loginNewGuest(mLoginCallback);
                    break;
                case 2: {
                    // The channel comes from the AUTH_CHANNEL prop (default "guest", id 1). If
                    // is3rdLibValid rejects it, as for "google" without GOOGLE in loginSdkInstMap,
                    // only a warning is logged and no loginDone follows.
                    int channelID = getMpayLoginType("");
                    if (is3rdLibValid(channelID)) {
                        mSdkInstance.channelLogin(channelID, mLoginCallback);
                    } else {
                        UniSdkUtils.w(TAG, "library not support this channel login type");
                    }
                }
                break;
                case 3:
                    mSdkInstance.migrateCodeLogin(mLoginCallback);
                    break;
                case 1:
                    // Auto login asks the library first. A false answer becomes onFailure(-1,
                    // ...), which onFailure maps to unisdk code 10, so the game still receives a
                    // loginDone.
                    mSdkInstance.shouldAutoLogin(new CheckAutoLoginCallback() {
                        @Override
                        public void shouldAutoLogin(boolean ret) {
                            UniSdkUtils.i(TAG, "shouldAutoLogin: " + ret);
                            if (ret) {
                                try {
                                    mSdkInstance.autoLogin(mLoginCallback);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mLoginCallback.onFailure(MpayOverseaApi.ERR_NOT_AVAILABLE, e.getMessage(), 102);
                                }
                            } else {
                                mLoginCallback.onFailure(-1, "shouldAutoLogin=false", 102);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }

            saveClientLog("func", "login", "step", "login_start", "loginType", loginType + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BIND_TYPE 0, the default, opens the whole bind center with mCenterCallback, whose failures
     * are ignored. Any other value binds only the AUTH_CHANNEL channel with mBindCallback, after
     * is3rdLibValid checks that its sub-SDK is packaged.
     */
    @Override
    public void guestBind() {
        UniSdkUtils.i(TAG, "bind guest");
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return;
        }
        int bindType = getPropInt("BIND_TYPE", 0);
        try {
            if (bindType == 0) {
                mSdkInstance.openBindCenter(mCenterCallback);
            } else {
                int channelID = getMpayLoginType("");
                if (is3rdLibValid(channelID)) {
                    mSdkInstance.bind(channelID, mBindCallback);
                } else {
                    UniSdkUtils.w(TAG, "library not support this channel bind type");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds the channel named by the AUTH_CHANNEL prop: "facebook", for example, gives id 4, and
     * with the prop unset it asks to unbind "guest" (id 1). Reached only through the unBind and
     * guestUnbind commands of extendFunc.
     */
    private void unBind() {
        UniSdkUtils.i(TAG, "unBind");
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return;
        }

        int channelID = getMpayLoginType("");
        try {
            mSdkInstance.unBind(channelID, mUnbindCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True if ch is among the bound type names from the last setLoginType or processCurrentUser,
     * e.g. "google" when the library reported bound type 3. The comparison is case-sensitive, and
     * the result is false before any login.
     */
    @Override
    public boolean isBinded(String ch) {
        return hasAuthTypeName(ch);
    }

    /**
     * Opens the library user center with mCenterCallback; when it closes with a user,
     * onDialogFinish reports loginDone(13). The start is logged even when the call threw.
     */
    @Override
    public void openManager() {
        UniSdkUtils.i(TAG, "user center");
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return;
        }
        try {
            mSdkInstance.openUserCenter(mCenterCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveClientLog("func", "openManager", "step", "open_manager_start");
    }

    /**
     * Logs out in the library and reports logoutDone(0) at once, without waiting for a library
     * callback. Logouts that the library starts arrive in the callbacks and use logoutDone(3)
     * instead.
     */
    @Override
    public void logout() {
        UniSdkUtils.i(TAG, "logout");
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return;
        }
        mSdkInstance.logout();
        setPropInt("MINOR_STATUS", 102);
        resetCommonProp();
        logoutDone(0);
    }

    @Override
    public void upLoadUserInfo() {
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK not init.");
            return;
        }
        UniSdkUtils.i(TAG, "call upLoadUserInfo...");
        // Copies the game's USERINFO_* props into the role map the library expects, renaming keys
        // on the way: USERINFO_ORG becomes gang_name and USERINFO_HOSTID becomes host_id.
        // region_id and region_name are read from props of the same lower-case names.
        Map<String, String> roleInfoMap = new HashMap<>();
        roleInfoMap.put("role_id", getPropStr("USERINFO_UID"));
        roleInfoMap.put("nickname", getPropStr("USERINFO_NAME"));
        roleInfoMap.put("grade", getPropStr("USERINFO_GRADE"));
        roleInfoMap.put("host_id", getPropStr("USERINFO_HOSTID"));
        roleInfoMap.put("host_name", getPropStr("USERINFO_HOSTNAME"));
        roleInfoMap.put("type_id", getPropStr("USERINFO_ROLE_TYPE_ID"));
        roleInfoMap.put("type_name", getPropStr("USERINFO_ROLE_TYPE_NAME"));
        roleInfoMap.put("menpai_id", getPropStr("USERINFO_MENPAI_ID"));
        roleInfoMap.put("menpai_name", getPropStr("USERINFO_MENPAI_NAME"));
        roleInfoMap.put("capability", getPropStr("USERINFO_CAPABILITY"));
        roleInfoMap.put("vip", getPropStr("USERINFO_VIP"));
        roleInfoMap.put("gang_id", getPropStr("USERINFO_GANG_ID"));
        roleInfoMap.put("gang_name", getPropStr("USERINFO_ORG"));
        roleInfoMap.put("region_id", getPropStr("region_id"));
        roleInfoMap.put("region_name", getPropStr("region_name"));

        mSdkInstance.syncRoleInfo(getLoginUid(), roleInfoMap);
        UniSdkUtils.i(TAG, "upLoadUserInfo roleInfo:" + roleInfoMap);
        saveClientLog("func", "upLoadUserInfo", "step", "uploadUserInfo_start");
    }

    /**
     * The unisdk id stored by setLoginType: after a login whose library type was 3 this returns 5.
     */
    @Override
    public int getAuthType() {
        return mLoginType;
    }

    @Override
    public String getAuthTypeName() {
        return mLoginTypeName;
    }

    /**
     * Reports the same VER string as getSDKVersion.
     */
    @Override
    public String getUniSDKVersion() {
        return getSDKVersion();
    }

    /**
     * Handles only updateActivity, matched case-insensitively, which passes a new Activity to the
     * library when params[0] is one. Other methodIds, a missing or non-Activity param, and
     * malformed JSON are all ignored, and no reply is sent.
     */
    @Override
    public void extendFunc(String jobj, Object... params) {
        UniSdkUtils.i(TAG, "extendFunc: " + jobj);
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "sdk not init successfully");
            return;
        }
        try {
            JSONObject json = new JSONObject(jobj);
            String methodId = json.optString("methodId");
            if ("updateActivity".equalsIgnoreCase(methodId)) {
                if (params != null && params.length >= 1) {
                    if(params[0] instanceof Activity) {
                        UniSdkUtils.i(TAG, "updateActivity:" + params[0]);
                        mSdkInstance.updateActivity((Activity) params[0]);
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Command dispatcher keyed by the methodId field. Replies go through extendFuncCall as the
     * request JSON with result fields added, so callers get their own fields back. The first six
     * ids, up to isThirdPartyAuthValid, match case-insensitively; every id from guestBind on must
     * match exactly. Any exception, including unparsable JSON, is swallowed and no reply is sent.
     */
    @Override
    public void extendFunc(String jobj) {
        UniSdkUtils.i(TAG, "extendFunc: " + jobj);
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "sdk not init successfully");
            return;
        }
        try {
            final JSONObject json = new JSONObject(jobj);
            String methodId = json.optString("methodId");
            if ("setLanguage".equalsIgnoreCase(methodId) || "setFontPath".equalsIgnoreCase(methodId)) {
                // The language is read again from LANGUAGE_CODE; the command carries none, so the
                // game sets that prop before sending setLanguage.
                GameLanguage language = getLanguage();
                String fontPath = json.optString("path");
                // A non-empty path is applied and cached. An empty one reuses the cached path, so
                // a later language change keeps the font that was set earlier.
                if (!TextUtils.isEmpty(fontPath)) {
                    language.setFontPath(fontPath);
                    mCachedFontPath = fontPath;
                } else if (!TextUtils.isEmpty(mCachedFontPath)) {
                    language.setFontPath(mCachedFontPath);
                }
                // Each field falls back to the current config, so
                // {"methodId":"setLanguage","debug":true} changes only debug and the language. The
                // close-button flag is ORed with the current one, so once hidden it stays hidden
                // across these rebuilds.
                String gameId = json.optString("gameId", mGameConfig.gameId);
                String host = json.optString("host", mGameConfig.host);
                String appChannelId = json.optString("appChannel", mGameConfig.appChannel);
                boolean debug = json.optBoolean("debug", mGameConfig.debug);
                boolean hiddenCloseBtn = json.optBoolean(HIDE_LOGIN_CLOSE_BUTTON, false)
                        || mGameConfig.isHiddenCloseBtn();
                String jfGameId = getPropStr("JF_GAMEID");
                mGameConfig = new GameConfig(gameId, appChannelId, host, language, debug);
                mGameConfig.setJfGameId(jfGameId);
                mGameConfig.setHiddenCloseBtn(hiddenCloseBtn);
                UniSdkUtils.i(TAG, "hidden_close_button: " + hiddenCloseBtn);
                mSdkInstance.setLanguage(language);
                mSdkInstance.updateConfig(mGameConfig);
            } else if ("enableRequestSdcardPermission".equalsIgnoreCase(methodId)) {
                // Defaults to 1 here, unlike init's 0, so sending this command without the prop
                // set turns the request on.
                int enableStorage = getPropInt("ENABLE_REQUEST_SDCARD_PERMISSION", 1);
                mSdkInstance.enableRequestSdcardPermission(enableStorage == 1);
            } else if ("generateMigrateCode".equalsIgnoreCase(methodId)) {
                // These callbacks only log: nothing is reported to the game and the login props
                // stay as they were.
                mSdkInstance.generateMigrateCode(new MpayLoginCallback() {
                    @Override
                    public void onLoginSuccess(User user) {
                        UniSdkUtils.i(TAG, "generateMigrateCode-onLoginSuccess: " + user);
                    }

                    @Override
                    public void onFailure(int code, String msg, int minorStatus) {
                        UniSdkUtils.e(TAG, "generateMigrateCode-onFailure: " + code + "/" + msg);
                    }

                    @Override
                    public void onUserLogout() {
                        UniSdkUtils.i(TAG, "generateMigrateCode-onUserLogout");
                    }

                    @Override
                    public void onDialogFinish(User user) {
                        UniSdkUtils.i(TAG, "generateMigrateCode-onDialogFinish: " + user);
                    }
                });
            } else if ("getThirdPartyCredentials".equalsIgnoreCase(methodId)) {
                getThirdPartyCredentials(json, null);
            } else if ("isThirdPartyAuthValid".equalsIgnoreCase(methodId)) {
                isThirdPartyAuthValid(json);
            } else if ("guestBind".equals(methodId)) {
                guestBind();
            } else if ("guestLogin".equals(methodId)) {
                // CLEAR_GUEST_WHEN_LOGOUT=1 creates a new guest. Otherwise the existing guest logs
                // in through channelLogin with library id 1, the id getMpayLoginType gives for
                // "guest".
                int clearGuest = getPropInt("CLEAR_GUEST_WHEN_LOGOUT", 0);
                if (clearGuest == 1) {
                    mSdkInstance.loginNewGuest(mLoginCallback);
                } else {
                    mSdkInstance.channelLogin(1, mLoginCallback);
                }
            } else if ("unBind".equals(methodId) || "guestUnbind".equals(methodId)) {
                unBind();
            } else if ("shouldAutoLogin".equals(methodId)) {
                // The reply, e.g. {"methodId":"shouldAutoLogin","result":true}, is sent from the
                // library callback.
                mSdkInstance.shouldAutoLogin(new CheckAutoLoginCallback() {
                    @Override
                    public void shouldAutoLogin(boolean ret) {
                        UniSdkUtils.i(TAG, "shouldAutoLogin: " + ret);
                        try {
                            json.putOpt("result", ret);
                            extendFuncCall(json.toString());
                        } catch (Exception ignored) {
                        }
                    }
                });
            } else if ("getLastLoginType".equals(methodId)) {
                // The library's last login type becomes a name, e.g. 10 gives "linegame" and an
                // unknown id gives "unlogin". This reply is sent synchronously.
                String authName = getUniAuthTypeName(mSdkInstance.getLastLoginType());
                json.putOpt("result", authName);
                extendFuncCall(json.toString());
            } else if ("openFeedback".equals(methodId)) {
                // The reply carries result true or false, depending on which feedback callback
                // fires.
                mSdkInstance.openFeedback(new FeedbackCallback() {
                    @Override
                    public void onSuccess() {
                        UniSdkUtils.i(TAG, "onSuccess");
                        try {
                            json.putOpt("result", true);
                            extendFuncCall(json.toString());
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure() {
                        UniSdkUtils.e(TAG, "onFailure");
                        try {
                            json.putOpt("result", false);
                            extendFuncCall(json.toString());
                        } catch (Exception ignored) {
                        }
                    }
                });
            } else if ("uploadEmail".equals(methodId)) {
                // The upload runs on an AsyncTask because the library call blocks until it has a
                // result; the task holds only a weak reference to this object.
                new UploadEmailTask(this).execute(json);
            } else if ("loginNewGuest".equals(methodId)) {
                mSdkInstance.loginNewGuest(mLoginCallback);
            } else if ("setSkin".equals(methodId)) {
                String skinType = json.optString("path", getPropStr("SKIN_TYPE"));
                UniSdkUtils.i(TAG, "set skin: " + skinType);
                if (!TextUtils.isEmpty(skinType)) {
                    mSdkInstance.setSkinPath(skinType);
                }
            } else if ("enablePermissionRetry".equals(methodId)) {
                boolean shouldRetry = json.optBoolean("shouldRetry");
                mSdkInstance.enablePermissionRetry(shouldRetry);
            } else if ("enableSaveImageData".equals(methodId)) {
                boolean enable = json.optBoolean("enable");
                mSdkInstance.enableSaveImageData(enable);
            } else if ("getCurrentUser".equals(methodId)) {
                // getCurrentUser answers immediately, and a null user yields only result=false.
                // processCurrentUser also overwrites the bound-type arrays that isBinded reads.
                processCurrentUser(mSdkInstance.getCurrentUser(), json);
            } else if ("presentUserCenter".equals(methodId)) {
                String key = json.optString("key");
                presentUserCenter(key);
            } else if ("presentUserCenterDynamicEntry".equals(methodId)) {
                // merge to presentUserCenter
                String key = json.optString("key");
                presentUserCenter(key);
            } else if ("refreshUser".equals(methodId)) {
                // Success and failure both reply through processCurrentUser, failure with
                // result=false. A logout reported during the refresh resets the common props and
                // sends logoutDone(3), with no reply to the command.
                mSdkInstance.refresh(new RefreshCallback() {
                    @Override
                    public void onSuccess(User user) {
                        UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onSuccess");
                        processCurrentUser(user, json);
                    }

                    @Override
                    public void onFailure() {
                        UniSdkUtils.w(TAG, getClass().getSimpleName() + "-onFailure");
                        processCurrentUser(null, json);
                    }

                    @Override
                    public void onLogout() {
                        UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onLogout");
                        // insure logout
                        resetCommonProp();
                        logoutDone(3);
                        saveClientLog("func", "RefreshCallback.onUserLogout", "step", "logoutDone");
                    }
                });
            } else if ("updateConfig".equals(methodId)) {
                // Uses the same field-by-field fallback and close-button OR as setLanguage, but
                // leaves the font path alone and does not call setLanguage.
                final String gameId = json.optString("gameId", mGameConfig.gameId);
                final String host = json.optString("host", mGameConfig.host);
                final String appChannelId = json.optString("appChannel", mGameConfig.appChannel);
                final boolean debug = json.optBoolean("debug", mGameConfig.debug);
                boolean hiddenCloseBtn = json.optBoolean(HIDE_LOGIN_CLOSE_BUTTON, false)
                        || mGameConfig.isHiddenCloseBtn();
                String jfGameId = getPropStr("JF_GAMEID");
                mGameConfig = new GameConfig(gameId, appChannelId, host, getLanguage(), debug);
                mGameConfig.setJfGameId(jfGameId);
                mGameConfig.setHiddenCloseBtn(hiddenCloseBtn);
                UniSdkUtils.i(TAG, "hide_login_close_button: " + hiddenCloseBtn);
                mSdkInstance.updateConfig(mGameConfig);
            } else if ("setForbidChannels".equals(methodId)) {
                // Channel names come from "channels", or from "FORBID_CHANNELS" when that is
                // absent or empty; if both are missing, the command returns after a warning.
                JSONArray channels = json.optJSONArray("channels");
                if (channels == null || channels.length() == 0) {
                    channels = json.optJSONArray("FORBID_CHANNELS");
                    if (channels == null || channels.length() == 0) {

                        UniSdkUtils.w(TAG, "please pass channels");
                        return;
                    }
                }
                // Names become library ids and are then sorted: ["twitter","google","x"] gives [0,
                // 3, 5], since an unknown name maps to 0.
                Integer[] mpayChannels = new Integer[channels.length()];
                // an empty entry becomes 0 like an unknown name, so the sort finds no null
                Arrays.fill(mpayChannels, 0);
                for (int index = 0; index != channels.length(); index++) {
                    String channelName = channels.optString(index);
                    if (!TextUtils.isEmpty(channelName)) {
                        int mpayChannelId = getMpayLoginType(channelName);
                        mpayChannels[index] = mpayChannelId;
                        UniSdkUtils.i(TAG, mpayChannelId + ":" + channelName);
                    }
                }
                Arrays.sort(mpayChannels);
                UniSdkUtils.i(TAG, Arrays.toString(mpayChannels) + "");
                String jfGameId = getPropStr("JF_GAMEID");
                // A fresh config copies the current fields plus the forbidden list and is pushed
                // to the library before it replaces mGameConfig, so a throw from updateConfig
                // leaves mGameConfig as it was.
                GameConfig tmpConfig = new GameConfig(mGameConfig.gameId, mGameConfig.appChannel, mGameConfig.host, mGameConfig.language, mGameConfig.debug);
                tmpConfig.setJfGameId(jfGameId);
                tmpConfig.setForbidChannels(mpayChannels);
                tmpConfig.setHiddenCloseBtn(mGameConfig.isHiddenCloseBtn());
                mSdkInstance.updateConfig(tmpConfig);
                mGameConfig = tmpConfig;
            } else if ("setSoundVolume".equals(methodId)) {
                // The volume arrives as text with default "1"; a value that is not a number, such
                // as "loud", sets 1.0 instead.
                String volume = json.optString("volume", "1");
                try {
                    mSdkInstance.setSoundVolume(Float.parseFloat(volume));
                } catch (Exception e) {
                    mSdkInstance.setSoundVolume(1f);
                }
            } else if (HIDE_LOGIN_CLOSE_BUTTON.equals(methodId)) {
                // Changes the current config in place rather than rebuilding it, then pushes it to
                // the library again.
                mGameConfig.setHiddenCloseBtn(true);
                UniSdkUtils.i(TAG, "hide_login_close_button: true");
                mSdkInstance.updateConfig(mGameConfig);
            } else if("openLVU".equals(methodId)) {
                // orderInfo (default "{}") is parsed into an order. If the library dialog fails,
                // the order is reported with status 3 and a birthday reason; on success a new
                // order is created through JfGas on the SdkMgr instance. Any throw, a bad
                // orderInfo included, is dropped silently.
                try {
                    final OrderInfo info = OrderInfo.jsonStr2Obj(json.optString("orderInfo", "{}"));
                    mSdkInstance.openLVU(new OnLVUCallback() {

                        @Override
                        public void onFailed(int code, String msg) {
                            UniSdkUtils.i(TAG, "openLVU: failed");
                            info.setOrderStatus(3);
                            info.setOrderErrReason("need set birthday");
                            checkOrderDone(info);
                        }

                        @Override
                        public void onSuccess(String date, String region) {
                            UniSdkUtils.i(TAG, "openLVU[onSuccess]:start to creatOrder");
                            new JfGas((SdkBase) SdkMgr.getInst()).createOrder(info, null);
                        }
                    });
                } catch (Throwable ignored) {
                }
            } else if ("showAASDialog".equals(methodId)) {
                // message and extra default to ""; extra is shown only if a rule link inside the
                // first dialog is clicked.
                String message = json.optString("message", "");
                String extra = json.optString("extra", "");
                showAASDialog(message, extra);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the library dialog with message and returns the library's result. A click on a rule
     * span opens a second dialog whose text is aasFfRule, the value passed in here; the clicked
     * rule decides only, by being empty or not, whether that second dialog opens. onOutLinkClicked
     * returns false, and the button listeners do nothing.
     */
    @Override
    protected boolean showAASDialog(final String message, final String aasFfRule) {
        UniSdkUtils.d(TAG, "showAASDialog enter");
        UniSdkUtils.d(TAG, "showAASDialog message:" + message + ", extra:" + aasFfRule);
        return mSdkInstance.showAASDialog(null, message, new OnSpanClickListener() {
            @Override
            public boolean onOutLinkClicked(String url, String title, String tag) {
                return false;
            }

            @Override
            public void onFFRulesClicked(String rule) {
                if (TextUtils.isEmpty(rule)) {
                    UniSdkUtils.d(TAG, "aasFfRule empty");
                } else {
                    mSdkInstance.showAASDialog(null, aasFfRule, null, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null, null);
                }
            }

            @Override
            public void onRealnameClicked() {

            }

            @Override
            public void onUrsRealnameClicked(String url) {

            }
        }, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, null, null);
    }

    /**
     * An empty key opens the full user center through openManager; a non-empty key opens that
     * entry. A throw goes to mCenterCallback.onFailure, which ignores it, so in that case the game
     * gets no reply.
     */
    private void presentUserCenter(String key) {
        UniSdkUtils.i(TAG, "presentUserCenter key:" + key);
        if (TextUtils.isEmpty(key)) {
            openManager();
        } else {
            try {
                mSdkInstance.presentUserCenterFromViewController(key,
                        mCenterCallback);
                saveClientLog("func", "openManager", "step",
                        "open_manager_start", "key", key);

            } catch (Exception e) {
                e.printStackTrace();
                mCenterCallback.onFailure(MpayOverseaApi.ERR_NOT_AVAILABLE, e.getMessage(), 102);
            }
        }
    }

    /**
     * Builds the reply for getCurrentUser and refreshUser. For a user it adds uid, token,
     * deviceId, security_email, authType and authName, plus comma-joined boundTypes and
     * boundNames: library bound types {1,3} give "2,5" and "guest,google". It refreshes
     * mBoundTypes and mBoundTypeNames but not the BOUND_TYPES props that setLoginType writes.
     */
    private void processCurrentUser(User user, JSONObject json) {
        try {
            boolean result = user != null;
            json.putOpt("result", result);
            if (result) {
                json.putOpt("uid", user.uid);
                json.putOpt("token", user.token);
                json.putOpt("deviceId", user.deviceId);
                json.putOpt("security_email", user.securityEmail);
                json.putOpt("authType", getUniAuthType(user.loginType));
                json.putOpt("authName", getUniAuthTypeName(user.loginType));
                mBoundTypes = new int[user.boundTypes.length];
                mBoundTypeNames = new String[user.boundTypes.length];
                for (int index = 0; index != user.boundTypes.length; index++) {
                    mBoundTypes[index] = getUniAuthType(user.boundTypes[index]);
                    mBoundTypeNames[index] = getUniAuthTypeName(user.boundTypes[index]);
                }
                StringBuilder authBoundIds = new StringBuilder();
                for (int authType : mBoundTypes) {
                    if (authBoundIds.length() > 0) {
                        authBoundIds.append(",");
                    }
                    authBoundIds.append(authType);
                }
                json.putOpt("boundTypes", authBoundIds.toString());
                StringBuilder authBoundNames = new StringBuilder();
                for (String authType : mBoundTypeNames) {
                    if (authBoundNames.length() > 0) {
                        authBoundNames.append(",");
                    }
                    authBoundNames.append(authType);
                }
                json.putOpt("boundNames", authBoundNames.toString());
            }
            extendFuncCall(json.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Uploads a security email off the main thread. doInBackground calls the library with the
     * current uid and the email field, and onPostExecute sends the updated JSON through
     * extendFuncCall on the main thread. The weak reference lets the instance be collected while
     * the task runs; if it is gone, nothing is sent.
     */
    private static class UploadEmailTask extends AsyncTask<Object, Void, JSONObject> {
        private WeakReference<SdkNeteaseGlobal> mRef;

        UploadEmailTask(SdkNeteaseGlobal sdk) {
            mRef = new WeakReference<>(sdk);
        }

        @Override
        protected JSONObject doInBackground(Object... args) {
            if (args != null && 1 <= args.length) {
                SdkNeteaseGlobal sdk = mRef.get();
                JSONObject json = (JSONObject) args[0];
                String email = json.optString("email");
                // With an empty email the JSON is returned unchanged and still sent as the reply,
                // just without a result field.
                if (!TextUtils.isEmpty(email) && sdk != null) {
                    MpayFeedbackResult result = sdk.mSdkInstance.uploadEmail(sdk.getLoginUid(), email);
                    try {
                        json.putOpt("result", result.isOK());
                        json.putOpt("code", result.getCode());
                        json.putOpt("message", result.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return json;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            SdkNeteaseGlobal sdk = mRef.get();
            if (sdk != null) {
                sdk.extendFuncCall(json.toString());
            }
        }
    }

    /**
     * Fetches the token of the channel named by AUTH_CHANNEL in json (default "linegame", id 10).
     * With no callback, success is answered through extendFuncCall; with a callback, success goes
     * only to the callback and nothing is sent. Failures are written into json and sent through
     * extendFuncCall in both cases, and the callback is not run.
     */
    private void getThirdPartyCredentials(final JSONObject json, final UniThirdPartyCredentialsCallback callback) {
        int channelID = getMpayLoginType(json.optString("AUTH_CHANNEL", LINEGAME));
        UniSdkUtils.d(TAG, "getThirdPartyCredentials loginType:" + channelID);
        mSdkInstance.getThirdPartyCredentials(channelID, new SyncApiAuthCallback() {
            @Override
            public void onSuccess(String uid, String result, Set<String> permissions) {
                UniSdkUtils.d(TAG, "getThirdPartyCredentials onSuccess uid:" + uid);
                if (callback == null) {
                    try {
                        json.putOpt("uid", uid);
                        // The token is written under both result and token; permissions is added
                        // only when the set is non-empty.
                        json.putOpt("result", result);
                        json.putOpt("token", result);
                        if (permissions != null && !permissions.isEmpty()) {
                            JSONArray jsonscopes = new JSONArray(permissions);
                            json.putOpt("permissions", jsonscopes);
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.d(TAG, "getThirdPartyCredentials JSONException:" + e.getMessage());
                    }
                    extendFuncCall(json.toString());
                } else if (callback != null) {
                    callback.callback(uid, result);
                }

            }

            @Override
            public void onFailure(int error) {
                UniSdkUtils.d(TAG, "getThirdPartyCredentials onFailure code:" + error);
                // Library errors 202 to 205 pass through unchanged; any other error, such as 500,
                // becomes 201.
                int unisdkCode = 201;
                switch (error) {
                    case 202:
                        unisdkCode = 202;
                        break;
                    case 203:
                        unisdkCode = 203;
                        break;
                    case 204:
                        unisdkCode = 204;
                        break;
                    case 205:
                        unisdkCode = 205;
                        break;
                    default:
                        break;
                }
                try {
                    json.putOpt("code", unisdkCode);
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "getThirdPartyCredentials JSONException:" + e.getMessage());
                }
                extendFuncCall(json.toString());
            }
        });
    }

    /**
     * Reports status and isValid for the channel named by AUTH_CHANNEL (default "linegame").
     * Statuses 301 to 304 pass through and any other, such as 0, becomes 300, while isValid is the
     * library's flag as given.
     */
    private void isThirdPartyAuthValid(final JSONObject json) {
        int channelID = getMpayLoginType(json.optString("AUTH_CHANNEL", LINEGAME));
        UniSdkUtils.d(TAG, "isThirdPartyAuthValid loginType:" + channelID);
        mSdkInstance.isThirdPartyAuthValid(channelID, new CheckApiAuthCallback() {
            @Override
            public void isAuthValid(int status, boolean result) {
                UniSdkUtils.d(TAG, "isThirdPartyAuthValid status:" + status + ",isValid:" + result);
                int unisdkStatus = 300;
                switch (status) {
                    case 301:
                        unisdkStatus = 301;
                        break;
                    case 302:
                        unisdkStatus = 302;
                        break;
                    case 303:
                        unisdkStatus = 303;
                        break;
                    case 304:
                        unisdkStatus = 304;
                        break;
                    default:
                        break;
                }
                try {
                    json.putOpt("status", unisdkStatus);
                    json.putOpt("isValid", result);
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "isThirdPartyAuthValid JSONException:" + e.getMessage());
                }
                extendFuncCall(json.toString());
            }
        });
    }

    /**
     * Routes by share channel code to a packaged sub-SDK, and only logs a warning when that SDK is
     * absent. 108, 115, 116 and 307 go to FACEBOOK_SDK, 114 to LINE, and 111, 202 and 306 to
     * TWITTER, all in loginSdkInstMap; 110 goes to KAKAO in sdkInstMap.
     */
    @Override
    public void share(final ShareInfo shareInfo) {
        UniSdkUtils.i(TAG, "share: " + ShareInfo.obj2JsonStr(shareInfo));
        switch (shareInfo.getShareChannel()) {
            case 108:
            case 115:
            case 116:
            case 307:
                if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
                    loginSdkInstMap.get(FACEBOOK_SDK).share(shareInfo);
                } else {
                    UniSdkUtils.w(TAG, "没有打包facebook sdk");
                }
                break;
            case 114:
                if (loginSdkInstMap.containsKey(LINE)) {
                    loginSdkInstMap.get(LINE).share(shareInfo);
                } else {
                    UniSdkUtils.w(TAG, "没有打包line sdk");
                }
                break;
            case 111:
            case 202:
            case 306:
                if (loginSdkInstMap.containsKey(TWITTER)) {
                    loginSdkInstMap.get(TWITTER).share(shareInfo);
                } else {
                    UniSdkUtils.w(TAG, "没有打包twitter sdk");
                }
                break;
            case 300:
                UniSdkUtils.d(TAG, "NT_SHARE_TYPE_LINE_GAME");
                if (sdkInstMap.containsKey(LINEGAME)) {
                    // Code 300 fetches linegame credentials first and shares from the success
                    // callback. This scratch JSON becomes the failure reply sent through
                    // extendFuncCall if the credentials cannot be fetched, and then no share
                    // happens.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("methodId", "getThirdPartyCredentials");
                    } catch (JSONException e) {
                        // ignore
                    }
                    getThirdPartyCredentials(json, new UniThirdPartyCredentialsCallback() {
                        @Override
                        public void callback(String uid, String token) {
                            sdkInstMap.get(LINEGAME).share(shareInfo);
                        }
                    });
                } else {
                    UniSdkUtils.e(TAG, "no pack " + LINEGAME);
                }
                break;
            case 110:
                if (sdkInstMap.containsKey(KAKAO)) {
                    sdkInstMap.get(KAKAO).share(shareInfo);
                } else {
                    UniSdkUtils.w(TAG, "没有打包kakao sdk");
                }
                break;
            default:
                UniSdkUtils.w(TAG, "没有设置分享渠道：shareInfo.setShareChannel");
                break;
        }
    }

    /**
     * Guards channel login and bind. Library id 3 needs GOOGLE in loginSdkInstMap and 10 needs
     * LINEGAME in sdkInstMap; any other id is accepted, including 0 for an unknown name.
     */
    private boolean is3rdLibValid(int channelID) {
        switch (channelID) {
            case 3:
                return loginSdkInstMap.containsKey(GOOGLE);
            case 10:
                return sdkInstMap.containsKey(LINEGAME);
            default:
                break;
        }
        return true;
    }


    @Override
    public void queryRank(QueryRankInfo queryRankInfo) {

    }

    /**
     * This and the achievement, event and quest calls below go to the GOOGLE entry of
     * loginSdkInstMap, and do nothing when it is not packaged.
     */
    @Override
    public void updateRank(String rankId, double value) {
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).updateRank(rankId, value);
        }
    }

    @Override
    public void displayLeaderboard(String rankId) {
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).displayLeaderboard(rankId);
        }
    }

    @Override
    public void displayAchievement() {
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).displayAchievement();
        }
    }

    @Override
    public void updateAchievement(String achId, int ratio) {
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).updateAchievement(achId, ratio);
        }
    }

    @Override
    public void updateEvent(String eventId, int cnt) {
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).updateEvent(eventId, cnt);
        }
    }

    @Override
    public void displayQuests(int[] fetchFlags) {
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).displayQuests(fetchFlags);
        }
    }

    /**
     * 查询好友
     */
    @Override
    public void queryFriendList() {
        UniSdkUtils.d(TAG, "queryFriendList");
        // AUTH_CHANNEL defaults to "facebook" here, unlike getMpayLoginType's "guest". For
        // "linegame" the credentials are fetched first and the query runs from the success
        // callback. Any other channel goes to FACEBOOK_SDK if it is packaged; otherwise nothing
        // happens.
        String authChannel = getPropStr("AUTH_CHANNEL", "facebook");
        if (LINEGAME.equals(authChannel)) {
            UniSdkUtils.e(TAG, LINEGAME + " queryFriendList");
            if (sdkInstMap.containsKey(LINEGAME)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("methodId", "getThirdPartyCredentials");
                } catch (JSONException e) {
                    // ignore
                }
                getThirdPartyCredentials(json, new UniThirdPartyCredentialsCallback() {
                    @Override
                    public void callback(String uid, String token) {
                        sdkInstMap.get(LINEGAME).queryFriendList();
                    }
                });
            } else {
                UniSdkUtils.e(TAG, "no pack " + LINEGAME);
            }
        } else {
            if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
                UniSdkUtils.e(TAG, "fb queryFriendList");
                loginSdkInstMap.get(FACEBOOK_SDK).queryFriendList();
            }
        }
    }

    /**
     * 查询所有在游戏App里面的好友列表
     */
    @Override
    public void queryFriendListInGame() {
        UniSdkUtils.d(TAG, "queryFriendListInGame");
        // Same routing by AUTH_CHANNEL as queryFriendList: linegame after a credential fetch,
        // otherwise FACEBOOK_SDK.
        String authChannel = getPropStr("AUTH_CHANNEL", "facebook");
        if (LINEGAME.equals(authChannel)) {
            UniSdkUtils.e(TAG, LINEGAME + " queryFriendListInGame");
            if (sdkInstMap.containsKey(LINEGAME)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("methodId", "getThirdPartyCredentials");
                } catch (JSONException e) {
                    // ignore
                }
                getThirdPartyCredentials(json, new UniThirdPartyCredentialsCallback() {
                    @Override
                    public void callback(String uid, String token) {
                        UniSdkUtils.e(TAG, "getThirdPartyCredentials, result:[" + uid + "]");
                        sdkInstMap.get(LINEGAME).queryFriendListInGame();
                    }
                });
            } else {
                UniSdkUtils.e(TAG, "no pack " + LINEGAME);
            }
        } else {
            if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
                UniSdkUtils.e(TAG, "fb queryFriendListInGame");
                loginSdkInstMap.get(FACEBOOK_SDK).queryFriendListInGame();
            }
        }
    }

    /**
     * 查询可邀请的好友列表
     */
    @Override
    public void queryAvailablesInvitees() {
        // Only FACEBOOK_SDK is asked for invitees; without it the call does nothing.
        if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
            loginSdkInstMap.get(FACEBOOK_SDK).queryAvailablesInvitees();
        }
    }

    /**
     * 查询我的账号信息
     */
    @Override
    public void queryMyAccount() {
        UniSdkUtils.d(TAG, "queryMyAccount");
        // Same routing by AUTH_CHANNEL as queryFriendList.
        String authChannel = getPropStr("AUTH_CHANNEL", "facebook");

        if (LINEGAME.equals(authChannel)) {
            UniSdkUtils.e(TAG, LINEGAME + " queryMyAccount");
            if (sdkInstMap.containsKey(LINEGAME)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("methodId", "getThirdPartyCredentials");
                } catch (JSONException e) {
                    // ignore
                }
                getThirdPartyCredentials(json, new UniThirdPartyCredentialsCallback() {
                    @Override
                    public void callback(String uid, String token) {
                        sdkInstMap.get(LINEGAME).queryMyAccount();
                    }
                });
            } else {
                UniSdkUtils.e(TAG, "no pack " + LINEGAME);
            }
        } else {
            if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
                UniSdkUtils.e(TAG, "fb queryMyAccount");
                loginSdkInstMap.get(FACEBOOK_SDK).queryMyAccount();
            }
        }
    }

    /**
     * 判断平台是否安装
     *
     * @return 返回是否安装的结果
     */
    @Override
    public boolean hasPlatform(String packageName) {
        // True if either FACEBOOK_SDK or TWITTER reports the package, and false when neither is
        // packaged. The || short-circuits, so TWITTER is not asked once FACEBOOK_SDK has said
        // true.
        boolean targetExists = false;

        if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
            targetExists = loginSdkInstMap.get(FACEBOOK_SDK).hasPlatform(packageName);
        }

        if (loginSdkInstMap.containsKey(TWITTER)) {
            targetExists = targetExists || loginSdkInstMap.get(TWITTER).hasPlatform(packageName);
        }

        return targetExists;
    }

    /**
     * Turns alternating key/value arguments into one JSON object:
     * ("func","init","step","onInitDone") gives {"func":"init","step":"onInitDone"}. A trailing
     * key without a value is dropped, and putOpt skips a pair whose value is null. Errors are
     * caught and logged, so the caller carries on.
     */
    private void saveClientLog(String... args) {
        JSONObject json = new JSONObject();
        try {
            if (args != null && 1 < args.length) {
                for (int index = 0; index < args.length - 1; index += 2) {
                    json.putOpt(args[index], args[index + 1]);
                }
            }
            super.saveClientLog(null, json.toString());
        } catch (Throwable ex) {
            UniSdkUtils.w(TAG, ex.getMessage());
        }
    }

    /**
     * Receives uid and token from getThirdPartyCredentials, on success only. share and the friend
     * and account queries use it to make their linegame call once the credentials are ready.
     */
    public interface UniThirdPartyCredentialsCallback {
        void callback(String uid, String token);
    }

    /**
     * Forwards to resetCommonProp. The callbacks call this, while logout and refreshUser call
     * resetCommonProp directly.
     */
    private void resetProp() {
        resetCommonProp();
    }

    /**
     * Converts a channel name to the library's login-type id, reading the AUTH_CHANNEL prop
     * (default "guest") when the argument is empty. "google" and "native" give 3 and "linegame"
     * gives 10; "" with no prop set gives 1; an unknown or differently cased name such as "Google"
     * gives 0. getUniAuthTypeName maps every id back to its name, except that "native" comes back
     * as "google".
     */
    private int getMpayLoginType(String authChannel) {
        if (TextUtils.isEmpty(authChannel)) {
            authChannel = getPropStr("AUTH_CHANNEL", "guest");
        }
        if (GOOGLE.equals(authChannel) || "native".equals(authChannel)) {
            return 3;
        }
        if ("facebook".equals(authChannel)) {
            return 4;
        }
        if (TWITTER.equals(authChannel)) {
            return 5;
        }
        if ("dmm".equals(authChannel)) {
            return 6;
        }
        if ("steam".equals(authChannel)) {
            return 7;
        }
        if (AMAZON.equals(authChannel)) {
            return 8;
        }
        if (LINE.equals(authChannel)) {
            return 9;
        }
        if (LINEGAME.equals(authChannel)) {
            return 10;
        }
        if ("psn".equals(authChannel)) {
            return 11;
        }
        if ("wechat".equals(authChannel)) {
            return 14;
        }
        if ("nintendo".equals(authChannel)) {
            return 13;
        }
        if ("vk".equals(authChannel)) {
            return 17;
        }
        if (NT_AUTH_NAME_HUAWEI.equals(authChannel)) {
            return 18;
        }
        if (NT_AUTH_NAME_APPLE.equals(authChannel)) {
            return 16;
        }
        if (NT_AUTH_NAME_DISCORD.equals(authChannel)) {
            return 24;
        }
        if (KAKAO.equals(authChannel)) {
            return 19;
        }
        if (NT_AUTH_NAME_NAVER.equals(authChannel)) {
            return 20;
        }
        if (NT_AUTH_NAME_HYDRA_EMAIL.equals(authChannel)) {
            return 21;
        }
        if ("guest".equals(authChannel)) {
            return 1;
        }
        if (NT_AUTH_NAME_EMAIL.equals(authChannel)) {
            return 22;
        }
        if (NT_AUTH_NAME_TIKTOK.equals(authChannel)) {
            return 23;
        }
        return 0;
    }

    /**
     * Stores the user's login and bound types in both schemes. SAUTH_LOGIN_TYPE gets the raw
     * library ids and is overwritten only when there is at least one; BOUND_TYPES and
     * BOUND_TYPES_NAME get unisdk ids and names. Example: boundTypes {1,3} with loginType 3 give
     * "1,3", "2,5" and "guest,google", with mLoginType 5 and mLoginTypeName "google".
     */
    private void setLoginType(User user) {
        mBoundTypes = new int[user.boundTypes.length];
        mBoundTypeNames = new String[user.boundTypes.length];
        StringBuilder authBoundIds = new StringBuilder();
        for (int index = 0; index != user.boundTypes.length; index++) {
            mBoundTypes[index] = getUniAuthType(user.boundTypes[index]);
            mBoundTypeNames[index] = getUniAuthTypeName(user.boundTypes[index]);
            authBoundIds.append(user.boundTypes[index]);
            if (index != (user.boundTypes.length - 1)) {
                authBoundIds.append(",");
            }
        }
        String idDesc = authBoundIds.toString();
        if (!TextUtils.isEmpty(idDesc)) {
            setPropStr("SAUTH_LOGIN_TYPE", idDesc);
        }
        mLoginType = getUniAuthType(user.loginType);
        mLoginTypeName = getUniAuthTypeName(user.loginType);
        authBoundIds = new StringBuilder();
        for (int authType : mBoundTypes) {
            if (authBoundIds.length() > 0) {
                authBoundIds.append(",");
            }
            authBoundIds.append(authType);
        }
        // SECURITY_EMAIL_SET is 1 with the address copied, or 0 with an empty address when the
        // user has none.
        if (TextUtils.isEmpty(user.securityEmail)) {
            setPropInt("SECURITY_EMAIL_SET", 0);
            setPropStr("SECURITY_EMAIL", "");
        } else {
            setPropInt("SECURITY_EMAIL_SET", 1);
            setPropStr("SECURITY_EMAIL", user.securityEmail);
        }
        setPropStr("BOUND_TYPES", authBoundIds.toString());
        StringBuilder authBoundNames = new StringBuilder();
        for (String authType : mBoundTypeNames) {
            if (authBoundNames.length() > 0) {
                authBoundNames.append(",");
            }
            authBoundNames.append(authType);
        }
        setPropStr("BOUND_TYPES_NAME", authBoundNames.toString());
    }

    /**
     * Refreshes lineGameMid from the library, and keeps a real id as it is. When the library has
     * none (null or "0") and the current login name is "linegame", it checks the auth and, if that
     * is valid, fetches credentials and stores their uid later from the callback. For any other
     * login the id becomes "". mLoginTypeName must already be set by setLoginType.
     */
    private void getLineGameUid() {
        UniSdkUtils.d(TAG, "getLineGameUid");
        lineGameMid = mSdkInstance.getLineGameAccount();
        // Until that callback arrives, lineGameMid can stay null, which makes getJfPaylMap ask the
        // library again, or "0", which adds no sub_channel.
        if (lineGameMid == null || lineGameMid.equals("0")) {
            if (LINEGAME.equalsIgnoreCase(getAuthTypeName())) {
                int channelID = getMpayLoginType(LINEGAME);
                UniSdkUtils.d(TAG, "getThirdPartyCredentials loginType:" + channelID);
                mSdkInstance.isThirdPartyAuthValid(channelID, new CheckApiAuthCallback() {
                    @Override
                    public void isAuthValid(int status, boolean result) {
                        if (result) {
                            mSdkInstance.getThirdPartyCredentials(channelID,
                                    new SyncApiAuthCallback() {
                                        @Override
                                        public void onSuccess(String uid, String accessTicket,
                                                              Set<String> permissions) {
                                            UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onSuccess uid:" + uid);
                                            lineGameMid = uid;
                                        }

                                        @Override
                                        public void onFailure(int error) {
                                            UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onFailure code:" + error);
                                        }

                                    });
                        } else {
                            UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onFailure code:" + status);
                        }
                    }
                });
            } else {
                lineGameMid = "";
            }
        }
        UniSdkUtils.d(TAG, "getLineGameUid mid:" + lineGameMid);
    }

    /**
     * Linear, case-sensitive search of mBoundTypeNames; false while the array is null.
     */
    private boolean hasAuthTypeName(String authName) {
        if (mBoundTypeNames == null) {
            return false;
        }
        for (String authType : mBoundTypeNames) {
            if (authType.equals(authName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a library login-type id to the unisdk auth id that getAuthType reports: 3 gives 5, 5
     * gives 14, 1 gives 2 and 19 gives 13, and any id not listed gives 0. Its cases match
     * getUniAuthTypeName, so id 3 is also named "google".
     */
    private int getUniAuthType(int loginType) {
        switch (loginType) {
            case 5:
                return 14;
            case 4:
                return 4;
            case 3:
                return 5;
            case 14:
                return 8;
            case 6:
                return 15;
            case 7:
                return 16;
            case 8:
                return 17;
            case 13:
                return 24;
            case 9:
                return 18;
            case 10:
                return 19;
            case 17:
                return 28;
            case 11:
                return 22;
            case 1:
                return 2;
            case 16:
                return AUTH_APPLE;
            case 24:
                return AUTH_DISCORD;
            case 18:
                return AUTH_HUAWEI;
            case 19:
                return 13;
            case 20:
                return AUTH_NAVER;
            case 21:
                return AUTH_HYDRA_EMAIL;
            case 22:
                return AUTH_EMAIL;
            case 23:
                return AUTH_TIKTOK;
            default:
                return 0;
        }
    }

    /**
     * Names a library login-type id with the spellings getMpayLoginType accepts, so every name
     * except "native" round-trips, e.g. 20 and "naver". Unknown ids give "unlogin".
     */
    private String getUniAuthTypeName(int loginType) {
        switch (loginType) {
            case 5:
                return TWITTER;
            case 4:
                return "facebook";
            case 3:
                return GOOGLE;
            case 6:
                return "dmm";
            case 7:
                return "steam";
            case 8:
                return AMAZON;
            case 9:
                return LINE;
            case 10:
                return LINEGAME;
            case 11:
                return "psn";
            case 14:
                return "wechat";
            case 13:
                return "nintendo";
            case 17:
                return "vk";
            case 1:
                return "guest";
            case 16:
                return NT_AUTH_NAME_APPLE;
            case 24:
                return NT_AUTH_NAME_DISCORD;
            case 18:
                return NT_AUTH_NAME_HUAWEI;
            case 19:
                return KAKAO;
            case 20:
                return NT_AUTH_NAME_NAVER;
            case 21:
                return NT_AUTH_NAME_HYDRA_EMAIL;
            case 22:
                return NT_AUTH_NAME_EMAIL;
            case 23:
                return NT_AUTH_NAME_TIKTOK;
            default:
                return "unlogin";
        }
    }
}
