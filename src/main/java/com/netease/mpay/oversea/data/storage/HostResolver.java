package com.netease.mpay.oversea.data.storage;

import android.content.Context;

/** A host stored for the game, or null: the game's config then gives the host. */
public class HostResolver {
    public static String getHost(Context context, String gameId) {
        // The same per-game preferences file as AccountInfoLoader, under the key "host".
        return context.getSharedPreferences("netease_mpay_oversea_" + gameId, Context.MODE_PRIVATE).getString("host", null);
    }
}
