package com.google.android.gms.games;

import android.app.Activity;

/** Stand-in for the Play Games v2 SDK (play-services-games-v2, not served): its sign-in client. */
public final class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }
}
