package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for the Play Games v1 SDK (play-services-games, not served): the games client of a
 * signed-in Google account. The account SDK only asks for it; no games call follows.
 */
public final class Games {
    public static Object getGamesClient(Activity activity, GoogleSignInAccount account) {
        // Returns the account itself, unlike the real SDK, which returns a GamesClient.
        return account;
    }
}
