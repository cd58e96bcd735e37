// Stand-in for the TikTok open SDK (not served by any registry): keeps the config and makes the
// API for an activity.
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;

public class TikTokOpenApiFactory {
    private static TikTokOpenConfig config;

    public static boolean init(TikTokOpenConfig cfg) {
        if (cfg == null || cfg.clientKey == null || cfg.clientKey.length() == 0) {
            return false;
        }
        config = cfg;
        return true;
    }

    public static TikTokOpenApi create(Activity activity) {
        return new TikTokOpenApi(activity, config == null ? null : config.clientKey);
    }
}
