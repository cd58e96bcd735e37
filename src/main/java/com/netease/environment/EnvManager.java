/*
 * Loads a game's text-review rules in the background and applies them to nicknames and chat words.
 * initSDK stores the application context, clears the current rules and queues loadRules on a
 * single background thread. The resulting Future lets each review wait up to 30 seconds for that
 * fetch. A review sets the RegexGetter scope for its kind, level and channel, normalizes the text
 * when SdkData asks for it, has ReplaceAction build the result, and then resets the scope to plain
 * words. Rules, scope and logging state live in static holders shared by all callers.
 */
package com.netease.environment;

import android.content.Context;

import com.netease.environment.action.ReplaceAction;
import com.netease.environment.config.LogConfig;
import com.netease.environment.config.SdkData;
import com.netease.environment.model.RegexGetter;
import com.netease.environment.utils.JsonUtils;
import com.netease.environment.utils.LogUtils;
import com.netease.environment.utils.UnicodeUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The text review SDK: initSDK fetches the game's rules from the rules server (GET
 * host/v1/rules?game_id=..., signed with the HMAC-SHA256 of the game id under the secret key,
 * hex, in X-Sign); the reviews mask what the rules hit (ReplaceAction) and return its JSON result.
 * A review waits for a fetch in progress; without rules, or for a text that is null or a level
 * that is no number, it returns code 100.
 */
public class EnvManager {

    private static final String TAG = EnvManager.class.getSimpleName();

    /**
     * A single thread runs fetches in the order initSDK was called; a fetch that fails leaves
     * whatever an earlier fetch set.
     */
    private static final ExecutorService sLoader = Executors.newSingleThreadExecutor();

    private static volatile Context sContext;

    /**
     * Holds only the latest fetch, so reviews wait for that one alone.
     */
    private static volatile Future<?> sLoading;

    public static void initSDK(Context context, final String gameId, final String secretKey, final String host) {
        sContext = context.getApplicationContext();
        // Clearing first means that a review arriving now gets "not init" unless it waits for the
        // new fetch to succeed.
        SdkData.setRules(null);
        sLoading = sLoader.submit(new Runnable() {
            @Override
            public void run() {
                loadRules(gameId, secretKey, host);
            }
        });
    }

    private static void loadRules(String gameId, String secretKey, String host) {
        try {
            // Only the game id is URL-encoded; host is used as given and must include the scheme.
            URL url = new URL(host + "/v1/rules?game_id=" + URLEncoder.encode(gameId, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder sign = new StringBuilder();
            // Writes each byte as two lowercase hex digits, for example byte 10 as "0a", so the
            // 32-byte HMAC becomes a 64-character string.
            for (byte b : mac.doFinal(gameId.getBytes("UTF-8"))) {
                sign.append(String.format("%02x", b));
            }
            conn.setRequestProperty("X-Sign", sign.toString());
            // Any status other than 200 returns early and leaves the rules null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.error(TAG, "rules not fetched: HTTP " + conn.getResponseCode());
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the body in 4 KB chunks until read stops returning data.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body must be a JSON object; a parse error falls into the catch and leaves the
            // rules unset.
            SdkData.setRules(new JSONObject(out.toString("UTF-8")));
            LogUtils.info(TAG, "rules fetched for game " + gameId);
        } catch (Exception e) {
            // Network, signing and parsing errors are all recorded under "init" and are not thrown
            // off the loader thread.
            LogConfig.saveExceptionLog(e, "init");
        }
    }

    public static void enableLog(boolean enable) {
        LogConfig.setEnabled(enable);
    }

    public static String reviewNicknameV2(String nickname) {
        return review("nickname", null, null, nickname);
    }

    /**
     * level must parse as a decimal integer: "3" passes, while "3.0", "" or null return code 100
     * before the text is checked.
     */
    public static String reviewWordsV2(String level, String channel, String content) {
        Integer lv;
        try {
            lv = Integer.valueOf(level);
        } catch (Exception e) {
            return JsonUtils.getResultJsonString(100, "param illegal", "-1", "E_1");
        }
        return review("words", lv, channel, content);
    }

    private static String review(String kind, Integer level, String channel, String text) {
        if (text == null) {
            return JsonUtils.getResultJsonString(100, "param illegal", "-1", "E_1");
        }
        // Read once into a local, so a concurrent initSDK that replaces the future does not change
        // what this call waits on.
        Future<?> loading = sLoading;
        try {
            if (loading != null) {
                // Blocks the calling thread for up to 30 s; on timeout or failure the review goes
                // on and returns E_0 if the rules are still null.
                loading.get(30, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "rules still loading: " + e);
        }
        if (SdkData.getRules() == null) {
            return JsonUtils.getResultJsonString(100, "not init", "-1", "E_0");
        }
        // Scope is shared static state; the finally restores the default words scope even if
        // ReplaceWordsFast throws.
        RegexGetter.setScope(kind, level, channel);
        try {
            // ReplaceWordsFast gets the raw text together with the form to match, which is the
            // same string when normalization is off.
            String format = SdkData.getNormalize() ? UnicodeUtils.normalize(text) : text;
            return ReplaceAction.ReplaceWordsFast(sContext, text, format);
        } finally {
            RegexGetter.setScope("words", null, null);
        }
    }
}
