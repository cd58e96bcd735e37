/*
 * Holds the SDK state for the whole process in one lazily created instance: the current
 * GameConfig, the SdkSettings, the Session, a LoginRuntime, device identifiers and debug flags.
 * init must run first with an Activity: it sets the application context, builds AppInfo, resolves
 * the host, reads stored account info and then passes to applyConfig. applyConfig adopts a config
 * only when updateConfig reports a change, and a change resets the Session. saveState and
 * restoreState use matching Bundle keys, and restoreState rebuilds gameConfig directly without
 * going through applyConfig.
 */
package com.netease.mpay.oversea.session;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.EventTracker;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.data.model.InitResult;
import com.netease.mpay.oversea.data.storage.HostResolver;
import com.netease.mpay.oversea.widget.DisplayUtil;
import com.netease.mpay.oversea.widget.log.DebugLog;

import java.util.Iterator;
import java.util.Set;

public class SdkContext {

    public interface FailureCallback {
        void onFailure(int errorCode, String msg);
    }

    private boolean clientDebug;
    private boolean debug;
    private float uiScale = 1.0f;
    private SdkSettings settings;
    private Context appContext;
    private String udid;
    private Session session;
    private GameConfig gameConfig;
    private String deviceToken;
    private boolean deviceTokenFetched;
    private AppInfo appInfo;

    private SdkContext() {
        clientDebug = false;
        debug = false;
        settings = new SdkSettings();
        session = new Session();
        // The default config has an empty game id and channel, so hasValidConfig and isReady
        // report false until a real config is applied or restored.
        gameConfig = GameConfig.genDefaultConfig("", "", GameLanguage.EN, false);
    }

    /**
     * Two sets are equal when their sizes match and every element of s2 is in s1; two nulls are
     * equal, and exactly one null is not. Example: {1,2} against {2,1} passes, while {1,2} against
     * {1,3} fails on 3.
     */
    private static boolean setsEqual(Set s1, Set s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }

        if (s1.size() == 0 && s2.size() == 0) {
            return true;
        }

        if (s1.size() != s2.size()) {
            return false;
        }

        Iterator it = s2.iterator();
        while (it.hasNext()) {
            if (!s1.contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    private static SdkContext instance;

    public static SdkSettings getSettings() {
        return getInstance().settings;
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls build only one instance.
     */
    public static SdkContext getInstance() {
        synchronized (SdkContext.class) {
            if (instance == null) {
                instance = new SdkContext();
            }
        }
        return instance;
    }

    public static SdkContext getConfig() {
        return getInstance();
    }

    public static Session getSession() {
        return getInstance().session;
    }

    private final LoginRuntime runtime = new LoginRuntime();

    /** What the sign-in pages keep while the process runs. */
    public static LoginRuntime getRuntime() {
        return getInstance().runtime;
    }

    public String getAppChannel() {
        if (gameConfig != null) {
            return gameConfig.appChannel;
        }
        return "";
    }

    /**
     * Built lazily from appContext and cached; init replaces it with a fresh instance.
     */
    public AppInfo getAppInfo() {
        if (appInfo == null) {
            appInfo = new AppInfo(appContext);
        }
        return appInfo;
    }


    /**
     * Sets only the permission-retry setting, which isRequestPermissionRetry reads back.
     */
    public void setClientDebug(boolean clientDebug) {
        settings.enableRequestPermissionRetry = clientDebug;
    }

    public void setSaveImage(boolean saveImage) {
        getSettings().saveImage = saveImage;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public String getDebugFlag() {
        return toFlag(debug);
    }

    public String getGameId() {
        if (gameConfig != null) {
            return gameConfig.gameId;
        }
        return "";
    }

    public GameLanguage getLanguage() {
        return getSettings().language;
    }

    public float getUiScale() {
        return uiScale;
    }

    public String getUdid() {
        return udid;
    }

    public boolean isRequestPermissionEnabled() {
        return getSettings().enableRequestPermission;
    }

    public boolean isCloseButtonHidden() {
        return gameConfig.isHiddenCloseBtn();
    }

    public boolean isGuestHidden() {
        if (gameConfig == null) {
            return false;
        }
        return gameConfig.hiddenGuest;
    }

    public boolean hasValidConfig() {
        return (gameConfig != null && !TextUtils.isEmpty(gameConfig.gameId) && !TextUtils.isEmpty(gameConfig.appChannel));
    }

    public boolean isReady() {
        return gameConfig != null && !TextUtils.isEmpty(gameConfig.gameId) && !TextUtils.isEmpty(gameConfig.appChannel);
    }

    /**
     * The lookup runs at most once per instance: deviceTokenFetched blocks a second lookup even
     * when the first one returned an empty token.
     */
    public String getDeviceToken() {
        if (TextUtils.isEmpty(deviceToken) && !deviceTokenFetched) {
            this.deviceToken = DisplayUtil.getDeviceToken(appContext);
            deviceTokenFetched = true;
        }
        return deviceToken;
    }

    public String getClientDebugFlag() {
        return toFlag(clientDebug);
    }

    /**
     * Logging follows the argument every time, but the debug field changes only when the session
     * allows the debug switch.
     */
    public void setDebug(boolean debug) {
        DebugLog.setEnabled(debug);
        if (!getSession().isDebugSwitchAllowed()) {
            return;
        }
        this.debug = debug;
    }

    public void setRequestPermissionEnabled(boolean requestPermission) {
        getSettings().enableRequestPermission = requestPermission;

    }


    /**
     * Returns true when the caller should adopt config: when there is no current config, or when a
     * compared field differs. Guest and close-button visibility are copied into the current config
     * in place either way, so a change to only those two never counts as a change. Example: the
     * same ids with a new language resets the Session, sets configChanged and returns true.
     */
    private boolean updateConfig(GameConfig config) {
        if (config == null) {
            return false;
        }
        if (gameConfig == null) {
            return true;
        }

        gameConfig.hiddenGuest = config.hiddenGuest;
        gameConfig.hiddenCloseBtn = config.hiddenCloseBtn;

        if (isConfigChanged(config)) {
            // 配置有变化
            getSession().reset();
            getSession().configChanged.set(true);
            return true;
        }
        // 配置没有变化不需要继续
        return false;
    }

    /**
     * Guest is always allowed; any other channel is allowed unless its id, autoboxed to Integer,
     * is in forbidChannels.
     */
    public boolean isChannelAllowed(int channel) {
        if (channel == AccountType.GUEST.getId()) {
            return true;
        }
        return !gameConfig.forbidChannels.contains(channel);
    }

    public boolean isRequestPermissionRetry() {
        return settings.enableRequestPermissionRetry;
    }

    /**
     * Takes both the instance lock and the class lock. The order matters: appContext is set before
     * AppInfo, the host lookup and the account loader use it, and applyConfig runs last so its
     * change check compares against the current config.
     */
    public synchronized void init(Activity activity, String udid, GameConfig config) {
        DebugLog.log("SDKContext init");
        synchronized (SdkContext.class) {
            this.udid = udid;
            hasEnoughMemory(activity);
            this.appContext = activity.getApplicationContext();
            appInfo = new AppInfo(appContext);
            settings.setHost(HostResolver.getHost(appContext, config.gameId));
            InitResult rsp = new AccountInfoLoader(appContext, config.gameId).initInfo().read();
            // applyConfig may overwrite this value when it adopts the config.
            settings.isFirstLogin = rsp.isFirstLogin;
            applyConfig(activity, config);
        }

    }


    /**
     * Clears the stored account info for the current game id and puts the active host back to
     * defaultHost.
     */
    public void clearSession(Context context) {
        new AccountInfoLoader(context, gameConfig.gameId).accountInfo().clear();
        settings.resetHost();
    }

    /**
     * The keys must match restoreState. SdkSettings.saveToBundle runs afterwards and writes the
     * same "host" and "language" keys, so the stored "host" ends up as settings.host, not
     * defaultHost.
     */
    public void saveState(Bundle out) {
        DebugLog.log("onSaveInstanceState:enter");
        if (out == null) {
            return;
        }
        out.putString("udid", udid);
        out.putString("game_id", gameConfig.gameId);
        out.putString("jf_game_id", gameConfig.jfGameId);
        out.putString("app_channel", gameConfig.appChannel);
        out.putBoolean("debug", debug);
        out.putBoolean("client_debug", clientDebug);
        out.putString("host", getSettings().defaultHost);
        out.putInt("language", getSettings().language.index());
        getSettings().saveToBundle(out);
        getSession().saveState(out);
    }

    /**
     * Converts bytes to megabytes by dividing by 1,000,000. On API 17 and later, total memory
     * above 800 replaces the check of available memory above 400; with no ActivityManager the
     * method reports true. Example: totalMem 3,000,000,000 gives 3000 > 800, so true.
     */
    public boolean hasEnoughMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            boolean enough = info.availMem / 1000000 > 400;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                enough = info.totalMem / 1000000 > 800;
            }
            return enough;
        }
        return true;
    }

    public synchronized void applyConfig(Context context, GameConfig config) {
        if (!updateConfig(config)) {
            return;
        }
        gameConfig = config;

        SdkSettings sdkSettings = getSettings();

        // On first open the stored account info is not read: a first login is assumed, and
        // permission is marked as not yet requested.
        if (sdkSettings.isFirstOpen()) {
            sdkSettings.isFirstLogin = true;
            sdkSettings.hasRequestPermission = false;
        } else {
            AccountInfoLoader accountLoader = new AccountInfoLoader(context, config.gameId);
            InitResult rsp = accountLoader.initInfo().read();
            sdkSettings.isFirstLogin = rsp.isFirstLogin;
            sdkSettings.hasRequestPermission = rsp.hasRequestPermission;
        }

        sdkSettings.language = config.language;
        sdkSettings.setHost(config.host);

        // Both debug flags take the config value, which skips the session's debug-switch check
        // used in setDebug.
        this.debug = clientDebug = config.debug;
        DebugLog.setEnabled(clientDebug);
    }

    public void setUiScale(float uiScale) {
        this.uiScale = uiScale;
    }

    /**
     * The Session is reset only when a non-null language differs from the current one; a null
     * value changes nothing.
     */
    public void setLanguage(GameLanguage value) {
        if (value != null && (value != getSettings().language)) {
            getSession().reset();
        }

        if (value != null) {
            getSettings().language = value;
            EventTracker.setLanguage(value);
        }
    }

    private String toFlag(boolean flag) {
        return flag ? "1" : "0";
    }

    /**
     * A difference in host, language, channel, game id, forbidden channels or debug counts as a
     * change; hiddenGuest and hiddenCloseBtn are not compared.
     */
    private boolean isConfigChanged(GameConfig config) {
        if (config.host.equals(gameConfig.host) && config.language == gameConfig.language && config.appChannel.equals(gameConfig.appChannel) && config.gameId.equals(gameConfig.gameId) && SdkContext.setsEqual(config.forbidChannels, gameConfig.forbidChannels) && config.debug == gameConfig.debug) {
            return false;
        }
        return true;
    }

    /**
     * A non-empty path turns on settings.debugEnabled. The change event fires only when an earlier
     * non-null path differs from the new one, so the first assignment from null fires nothing.
     */
    public void setSkinPath(String skinPath) {
        getSettings().debugEnabled = !TextUtils.isEmpty(skinPath);

        String oldPath = getSettings().skinPath;
        if (oldPath != null && !oldPath.equals(skinPath)) {
            EventTracker.onSkinPathChanged();
        }
        getSettings().skinPath = skinPath;
    }

    /**
     * Missing keys fall back to empty ids, the default host, English and false debug flags.
     * Settings and session are restored before gameConfig is rebuilt from the values read here.
     */
    public void restoreState(Bundle in) {
        DebugLog.log("onRestoreInstanceState:enter");
        if (in == null) {
            return;
        }
        udid = in.getString("udid", "");
        String gid = in.getString("game_id", "");
        String jfGid = in.getString("jf_game_id", "");
        String channel = in.getString("app_channel", "");
        String host = in.getString("host", GameConfig.DEFAULT_HOST);
        int langIdx = in.getInt("language", GameLanguage.EN.index());
        debug = in.getBoolean("debug");
        clientDebug = in.getBoolean("client_debug");
        getSettings().restoreFromBundle(in);
        getSession().restoreState(in);
        gameConfig = new GameConfig(gid, channel, host, GameLanguage.getInstance(langIdx), clientDebug);
        gameConfig.setJfGameId(jfGid);
    }
}
