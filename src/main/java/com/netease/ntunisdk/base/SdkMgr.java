package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Starts the SDK: creates the channels named in the config asset {@value #CONFIG_ASSET} (its
 * "channels" list of class names, each with a public (Context) constructor), gives them the
 * config, and hands them the game's calls. The channel without INNER_MODE_SECOND_CHANNEL is the
 * main one ({@link #getInst()}); the others sit in its sdkInstMap. The sign-in sub-SDKs named in
 * "login_channels" sit in its loginSdkInstMap.
 */
public final class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    public static final String CONFIG_ASSET = "ntunisdk_config";
    /** Config keys every channel gets; the main channel gets the whole config. */
    private static final String[] COMMON_KEYS = {"DEBUG_MODE", "DEBUG_LOG", "JF_GAMEID", "APP_CHANNEL"};

    /**
     * Set by init; null until the first init.
     */
    private static SdkBase inst;
    private static final List<SdkBase> sdks = new ArrayList<SdkBase>();

    private SdkMgr() {
    }

    public static GamerInterface getInst() {
        return inst;
    }

    /** Every channel, the main one first. */
    public static List<SdkBase> getSdks() {
        return Collections.unmodifiableList(sdks);
    }

    /** Creates the channels of the config asset for this activity (again, if called again). */
    public static void init(Activity activity) throws Exception {
        init(activity, readConfig(activity));
    }

    public static void init(Activity activity, JSONObject config) throws Exception {
        // A second init drops the earlier channels and starts from an empty list.
        sdks.clear();
        inst = null;
        List<SdkBase> created = create(activity, config.optJSONArray("channels"));
        for (SdkBase sdk : created) {
            // The flag is read from props the constructor set, because the config is copied only
            // later. The first channel without it is main.
            if (inst == null && sdk.getPropInt("INNER_MODE_SECOND_CHANNEL", 0) != 1) {
                inst = sdk;
            }
        }
        if (inst == null && !created.isEmpty()) {
            // no main channel built in: the first listed one stands as main
            inst = created.get(0);
        }
        if (inst == null) {
            throw new IllegalStateException("no channel in " + CONFIG_ASSET);
        }
        sdks.add(inst);
        for (SdkBase sdk : created) {
            if (sdk != inst) {
                sdks.add(sdk);
                // Two channels with the same getChannel() keep only the later one in the map,
                // though both stay in sdks.
                inst.sdkInstMap.put(sdk.getChannel(), sdk);
            }
        }
        // Login sub-SDKs are never candidates for main and come last in sdks.
        for (SdkBase sdk : create(activity, config.optJSONArray("login_channels"))) {
            sdks.add(sdk);
            inst.loginSdkInstMap.put(sdk.getChannel(), sdk);
        }
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"channels".equals(key) && !"login_channels".equals(key)) {
                // Only the main channel gets every key of the config.
                inst.doConfigVal(config, key);
            }
        }
        for (SdkBase sdk : sdks) {
            for (String key : COMMON_KEYS) {
                sdk.doConfigVal(config, key);
            }
            // Runs after the common keys, so a channel's special config may replace them.
            sdk.doSepcialConfigVal(config);
        }
        // Read from the main channel's props once the config has been copied.
        UniSdkUtils.isDebug = inst.getPropInt("DEBUG_MODE", 0) == 1;
    }

    private static List<SdkBase> create(Activity activity, JSONArray names) {
        List<SdkBase> created = new ArrayList<SdkBase>();
        // A missing list gives no channels. A class that cannot be loaded or built is logged and
        // skipped.
        for (int i = 0; names != null && i < names.length(); i++) {
            try {
                created.add((SdkBase) Class.forName(names.getString(i))
                        .getConstructor(android.content.Context.class).newInstance(activity));
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "cannot create channel " + names.optString(i) + ": " + e);
            }
        }
        return created;
    }

    public static JSONObject readConfig(Activity activity) throws Exception {
        InputStream in = activity.getAssets().open(CONFIG_ASSET);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // With a nonempty buffer, read returns -1 only at the end and never 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            in.close();
        }
    }

    /** Inits every channel; the listener hears finishInit(0) on the main thread once all have finished. */
    public static void ntInit(final OnFinishInitListener listener) {
        final List<SdkBase> all = new ArrayList<SdkBase>(sdks);
        // One count for all channels; each finishInit call takes one off whatever its code.
        final int[] left = {all.size()};
        final Handler main = new Handler(Looper.getMainLooper());
        OnFinishInitListener one = new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                // Channels may finish on other threads, so the count is changed under a lock.
                synchronized (left) {
                    // Worked: with 3 channels, only the third call reaches 0 and posts to the
                    // game.
                    if (--left[0] != 0) {
                        return;
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The game always hears 0; the channels' own codes are not passed on.
                        listener.finishInit(0);
                    }
                });
            }
        };
        for (SdkBase sdk : all) {
            try {
                sdk.init(one);
            } catch (RuntimeException e) {
                UniSdkUtils.e(TAG, sdk.getChannel() + " init failed: " + e);
                // A throwing init still counts as finished, so the count can still reach 0.
                one.finishInit(1);
            }
        }
    }

    /** The channel that shares this share: the secondary channel claiming it, else the main one. */
    public static SdkBase getShareSdk(ShareInfo info) {
        // Channels are asked in sdks order, the main one first. The first claim that names a
        // channel in sdks wins.
        for (SdkBase claimer : sdks) {
            String ch = claimer.specialShareChannel(info);
            for (SdkBase sdk : sdks) {
                if (sdk.getChannel().equals(ch)) {
                    return sdk;
                }
            }
        }
        return inst;
    }

    public static void ntShare(ShareInfo info) {
        getShareSdk(info).share(info);
    }

    /** Hands an extendFunc call to every channel; each answers only the methodIds it knows. */
    public static void ntExtendFunc(String json) {
        for (SdkBase sdk : sdks) {
            // The main channel gets the call first.
            sdk.extendFunc(json);
        }
    }

    public static void sdkOnResume() {
        for (SdkBase sdk : sdks) sdk.sdkOnResume();
    }

    public static void sdkOnPause() {
        for (SdkBase sdk : sdks) sdk.sdkOnPause();
    }

    public static void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase sdk : sdks) sdk.sdkOnActivityResult(requestCode, resultCode, data);
    }

    public static void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SdkBase sdk : sdks) sdk.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void exit() {
        for (SdkBase sdk : sdks) sdk.exit();
    }
}
