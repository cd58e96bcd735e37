package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for the Play Games v2 SDK entry (play-services-games-v2, not served). */
public final class PlayGamesSdk {
    /**
     * Does nothing in this stub; the real call sets up the Play Games SDK.
     */
    public static void initialize(Context context) {
    }
}
