package com.netease.mpay.oversea.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.core.info.bind.BindStatus;
import com.netease.mpay.oversea.data.model.AccountType;

import com.netease.mpay.oversea.age.RegionInfo;
import com.netease.mpay.oversea.config.remote.policy.PolicyConfig;
import com.netease.mpay.oversea.config.server.model.AccountEntry;
import com.netease.mpay.oversea.config.server.model.AccountTips;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State of the SDK for this run: signed in or not, auto login allowed, whether the config changed,
 * and what the server told about the accounts. A config or language change resets the latter.
 */
public class Session {
    /**
     * Atomic because more than one thread reads and sets these.
     */
    public final AtomicBoolean configChanged = new AtomicBoolean(false);
    public final AtomicBoolean autoLoginEnabled = new AtomicBoolean(true);
    private boolean loggedIn;
    private float soundVolume = 1f;
    private final Map<String, BindStatus> bindStatuses = new ConcurrentHashMap<>();
    private final Map<String, Bitmap> icons = new ConcurrentHashMap<>();

    /** Forgets what came from the server for the old config or language; the login stays. */
    public void reset() {
        // Only auto login and bind statuses are reset. loggedIn, changed, icons and the
        // user-centre config stay.
        autoLoginEnabled.set(true);
        bindStatuses.clear();
    }

    public boolean isDebugSwitchAllowed() {
        return true;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public float getSoundVolume() {
        return soundVolume;
    }

    public void setSoundVolume(float soundVolume) {
        this.soundVolume = soundVolume;
    }

    /**
     * Only the login and auto-login flags survive a recreated activity. Everything else starts
     * over.
     */
    public void saveState(Bundle out) {
        out.putBoolean("session_logged_in", loggedIn);
        out.putBoolean("session_auto_login", autoLoginEnabled.get());
    }

    public void restoreState(Bundle in) {
        loggedIn = in.getBoolean("session_logged_in");
        // A bundle without the key turns auto login back on, the same as a new session.
        autoLoginEnabled.set(in.getBoolean("session_auto_login", true));
    }

    public void putBindStatus(String accountId, BindStatus status) {
        bindStatuses.put(accountId, status);
    }

    /** A known bind status of an account bound to that type, or null. */
    public BindStatus getBindStatus(AccountType type) {
        // With several statuses bound to the type, which one comes first is not fixed, since the
        // map has no order.
        for (BindStatus status : bindStatuses.values()) {
            if (status.isBoundTo(type)) {
                return status;
            }
        }
        return null;
    }

    /** Fetches an entry icon in the background, once per url. */
    public void preload(final String url) {
        // Only a decoded icon is cached. A url that failed, or is still loading, is fetched again
        // on the next call.
        if (TextUtils.isEmpty(url) || icons.containsKey(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap icon = BitmapFactory.decodeStream(in);
                    // A body that is not an image decodes to null and is not stored. The map
                    // cannot hold null.
                    if (icon != null) {
                        icons.put(url, icon);
                    }
                } catch (Exception ignored) {
                    // no icon: the entry keeps its default background
                }
            }
        }).start();
    }

    /** A preloaded icon, or null. */
    public Bitmap getIcon(String url) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return url == null ? null : icons.get(url);
    }

    private boolean changed;
    private boolean ageRegionEnabled;
    private boolean emailChangeable;
    private ArrayList<RegionInfo> regions;
    private final PolicyHolder policyHolder = new PolicyHolder();
    private ArrayList<AccountEntry> accountEntries = new ArrayList<>();
    private AccountTips bindTips;

    /** What the policies of the forms are (from the user centre's config). */
    public static class PolicyHolder {
        public PolicyConfig config;
    }

    /** The user centre's config from the server: policies, age-region form, bind centre. */
    public void applyUserCenterConfig(JSONObject json) {
        // Every call replaces all five fields. A missing boolean reads as false.
        ageRegionEnabled = json.optBoolean("age_region");
        emailChangeable = json.optBoolean("can_change_email");
        policyHolder.config = PolicyConfig.fromJson(json.optJSONObject("policy"));
        bindTips = AccountTips.fromJson(json.optJSONObject("bind_tips"));
        accountEntries = AccountEntry.parse(json.optJSONArray("account_entries"));
    }

    /** The user centre may be closed (its close button and back). */
    public boolean isCloseable() {
        return true;
    }

    /** An account changed (bind, unbind) while the user centre was open. */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * The same flag as isChanged.
     */
    public boolean getProgressData() {
        return changed;
    }

    public boolean isAgeRegionEnabled() {
        return ageRegionEnabled;
    }

    public ArrayList<RegionInfo> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<RegionInfo> regions) {
        this.regions = regions;
    }

    public PolicyHolder getPolicyHolder() {
        return policyHolder;
    }

    public boolean canChangeEmail() {
        return emailChangeable;
    }

    public ArrayList<AccountEntry> getAccountEntries() {
        return accountEntries;
    }

    public AccountTips getBindTips() {
        return bindTips;
    }

    /** The bind status last fetched for the account, or null. */
    public BindStatus getBindStatus(String accountId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return accountId == null ? null : bindStatuses.get(accountId);
    }

    /** Google sign-ins hand the server an auth code (false) or an id token (true). */
    public boolean isIdTokenRequired() {
        return false;
    }

    /** The account types this SDK signs in with and the game allows, as the server is told ("1,2,3,18"). */
    public String getSupportedTypes(Context context) {
        // Ids keep the order of the array, joined by commas with none at the end. No allowed type
        // gives "".
        StringBuilder types = new StringBuilder();
        for (AccountType type : new AccountType[]{AccountType.GUEST, AccountType.INHERIT, AccountType.GOOGLE, AccountType.HUAWEI}) {
            if (SdkContext.getInstance().isChannelAllowed(type.getId())) {
                types.append(types.length() == 0 ? "" : ",").append(type.getId());
            }
        }
        return types.toString();
    }

    /** Whether a guest login first asks the player to confirm it. */
    public boolean needsGuestConfirm(Context context) {
        return false;
    }
}
