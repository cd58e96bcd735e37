/*
 * The base of each channel. Besides the abstract channel operations, it keeps a per-instance
 * string map of props, with int and 1/0 feature views over it, plus the JF sign-in values. Result
 * methods such as loginDone look up the listener on the main instance, log the result and post the
 * call to the main thread; with no listener the result is only logged. Most optional operations
 * have do-nothing defaults for a channel to override.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One channel of the SDK. Props (and features, kept as 1/0 props) belong to each instance; the
 * game's listeners are set on the main instance ({@link SdkMgr#getInst()}) and every channel's
 * results reach them there, on the main thread.
 */
public abstract class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";

    /**
     * Used by getUdid to open the preferences; set once by the constructor.
     */
    protected Context myCtx;
    /** Secondary channels by {@link #getChannel()}, on the main instance. */
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();

    private final Map<String, String> props = new HashMap<String, String>();
    /**
     * JF sign-in values, filled only through setJFSauth.
     */
    private final Map<String, String> jfSauth = new HashMap<String, String>();

    /**
     * Every instance has these fields, but the result methods read only the main instance's.
     */
    private OnLoginDoneListener loginListener;
    private OnLogoutDoneListener logoutListener;
    private OnOrderCheckListener orderListener;
    private OnShareListener shareListener;
    private OnExtendFuncListener extendFuncListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo order);

    public abstract void upLoadUserInfo();

    public abstract void openManager();

    public abstract String getChannel();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    // ---- the game's listeners (set on the main instance)

    public void setLoginListener(OnLoginDoneListener l) { loginListener = l; }

    public void setLogoutListener(OnLogoutDoneListener l) { logoutListener = l; }

    public void setOrderListener(OnOrderCheckListener l) { orderListener = l; }

    public void setShareListener(OnShareListener l) { shareListener = l; }

    public void setExtendFuncListener(OnExtendFuncListener l) { extendFuncListener = l; }

    /**
     * Falls back to this instance when the manager's instance is not an SdkBase, null included, so
     * a channel then uses its own listeners.
     */
    private SdkBase main() {
        GamerInterface inst = SdkMgr.getInst();
        return inst instanceof SdkBase ? (SdkBase) inst : this;
    }

    private static void onMain(Runnable r) {
        // Always posts, even from the main thread, so the listener runs after the current task
        // instead of inside it.
        new Handler(Looper.getMainLooper()).post(r);
    }

    protected void loginDone(final int code) {
        // The listener is read at this call, so one set later doesn't get this result.
        final OnLoginDoneListener l = main().loginListener;
        UniSdkUtils.i(TAG, getChannel() + " loginDone: " + code);
        // With no listener the result is only logged and then dropped.
        if (l != null) onMain(new Runnable() { public void run() { l.loginDone(code); } });
    }

    protected void logoutDone(final int code) {
        final OnLogoutDoneListener l = main().logoutListener;
        UniSdkUtils.i(TAG, getChannel() + " logoutDone: " + code);
        if (l != null) onMain(new Runnable() { public void run() { l.logoutDone(code); } });
    }

    protected void checkOrderDone(final OrderInfo order) {
        final OnOrderCheckListener l = main().orderListener;
        // The listener gets the order object itself; it is serialized only for the log.
        UniSdkUtils.i(TAG, getChannel() + " checkOrderDone: " + OrderInfo.obj2Json(order));
        if (l != null) onMain(new Runnable() { public void run() { l.orderCheckDone(order); } });
    }

    public void shareFinished(final boolean success) {
        final OnShareListener l = main().shareListener;
        UniSdkUtils.i(TAG, getChannel() + " shareFinished: " + success);
        if (l != null) onMain(new Runnable() { public void run() { l.onShareFinished(success); } });
    }

    public void extendFuncCall(final String json) {
        final OnExtendFuncListener l = main().extendFuncListener;
        UniSdkUtils.i(TAG, getChannel() + " extendFuncCall: " + json);
        if (l != null) onMain(new Runnable() { public void run() { l.onExtendFuncCall(json); } });
    }

    // ---- props and features

    public String getPropStr(String name) {
        return getPropStr(name, "");
    }

    public String getPropStr(String name, String def) {
        // A name never set, or set to null, returns def.
        String v = props.get(name);
        return v == null ? def : v;
    }

    public void setPropStr(String name, String value) {
        props.put(name, value);
    }

    public int getPropInt(String name, int def) {
        try {
            // A missing name fails with NullPointerException and bad text with
            // NumberFormatException, and both are caught: " 12 " gives 12, while "1.0" or an unset
            // name gives def.
            return Integer.parseInt(props.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public void setPropInt(String name, int value) {
        props.put(name, String.valueOf(value));
    }

    public void setFeature(String name, boolean on) {
        setPropInt(name, on ? 1 : 0);
    }

    public boolean hasFeature(String name) {
        // Only a stored 1 counts, so "2" or "true" is off.
        return getPropInt(name, 0) == 1;
    }

    public boolean hasLogin() {
        // Logged in means the LOGIN_STAT prop is exactly 1.
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    protected void resetCommonProp() {
        // Clears the login identity and sets the login state to 0, so hasLogin turns false.
        props.remove("UIN");
        props.remove("SESSION");
        props.remove("DEVICE_ID");
        setPropInt("LOGIN_STAT", 0);
    }

    /** Copies one key of the config into the props; a missing key keeps the old value. */
    protected void doConfigVal(JSONObject config, String key) {
        // JSON null is skipped too; other values are stored as text, so 123 becomes "123" and true
        // becomes "true".
        if (config != null && config.has(key) && !config.isNull(key)) {
            setPropStr(key, config.opt(key).toString());
        }
    }

    /** Copies the channel's own extra config keys. */
    protected void doSepcialConfigVal(JSONObject config) {
    }

    /** The channel that shares this share when it is not the main one's; "" for none. */
    protected String specialShareChannel(ShareInfo info) {
        return "";
    }

    /** The app's channel: the APP_CHANNEL config, else this channel. */
    public String getAppChannel() {
        // An APP_CHANNEL prop wins, even an empty one.
        return getPropStr("APP_CHANNEL", getChannel());
    }

    /** The id of this install: made once and kept in the app's preferences. */
    public String getUdid() {
        // There is one preference file per app, so every channel instance shares the same id.
        SharedPreferences sp = myCtx.getSharedPreferences("ntunisdk_base", Context.MODE_PRIVATE);
        String udid = sp.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // apply() writes in the background; the new id is returned at once, and later calls
            // read it from the preferences.
            sp.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    public String getDeviceId() {
        return getUdid();
    }

    /** Keeps one value of the account's JF sign-in for the order server. */
    protected void setJFSauth(String key, String value, boolean override) {
        // Without override, the first value for a key is kept and later ones are ignored.
        if (override || !jfSauth.containsKey(key)) {
            jfSauth.put(key, value);
        }
    }

    protected void saveClientLog(String type, String json) {
        UniSdkUtils.i(TAG, getChannel() + " clientLog: " + json);
    }

    // ---- what a channel may take; the defaults do nothing

    public String getSDKVersion() { return ""; }

    protected String getUniSDKVersion() { return getSDKVersion(); }

    public void extendFunc(String json) {
        UniSdkUtils.d(TAG, getChannel() + " extendFunc not handled: " + json);
    }

    public void extendFunc(String json, Object... params) {
        // The extra params are dropped.
        extendFunc(json);
    }

    public void share(ShareInfo info) {
        UniSdkUtils.w(TAG, getChannel() + " has no share");
    }

    public boolean hasPlatform(String name) { return false; }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {}

    public void sdkOnResume() {}

    public void sdkOnPause() {}

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void exit() {}

    public void ntSetFloatBtnVisible(boolean visible) {}

    public void setDebugMode(boolean debug) {
        // The debug flag is static, so this switches it for every channel.
        UniSdkUtils.isDebug = debug;
    }

    public void switchAccount() {}

    public void guestBind() {}

    public boolean isBinded(String channel) { return false; }

    public int getAuthType() { return 0; }

    public String getAuthTypeName() { return ""; }

    /**
     * JfGas copies this map over its own form, so a channel's entries replace any fields with the
     * same name.
     */
    public Map<String, String> getJfPaylMap(OrderInfo order) { return new HashMap<String, String>(); }

    public Map<String, String> getJfQueryOrderlMap(OrderInfo order) { return new HashMap<String, String>(); }

    protected boolean showAASDialog(String message, String rule) { return false; }

    public void queryRank(QueryRankInfo info) {}

    public void updateRank(String rankId, double value) {}

    public void displayLeaderboard(String rankId) {}

    public void displayAchievement() {}

    public void updateAchievement(String achId, int ratio) {}

    public void updateEvent(String eventId, int count) {}

    public void displayQuests(int[] fetchFlags) {}

    public void queryFriendList() {}

    public void queryFriendListInGame() {}

    public void queryAvailablesInvitees() {}

    public void queryMyAccount() {}
}
