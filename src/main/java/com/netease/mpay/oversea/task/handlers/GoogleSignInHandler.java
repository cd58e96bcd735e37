package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.thirdapi.GoogleGamesLogin;
import com.netease.mpay.oversea.thirdapi.PlayGamesLogin;
import com.netease.mpay.oversea.thirdapi.ThirdLoginBase;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * Google sign-in through GoogleSignInClient with the games options; a game registered with Play
 * Games (its APP_ID in the manifest) signs in through Play Games v2 instead.
 */
public class GoogleSignInHandler extends ThirdLoginHandler {
    /**
     * The manifest meta-data key that picks which Google sign-in runs.
     */
    public static final String PLAY_GAMES_APP_ID = "com.google.android.gms.games.APP_ID";

    public GoogleSignInHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, create(activity));
    }

    /**
     * Static, since it runs inside the super(...) argument, before the instance exists.
     */
    private static ThirdLoginBase create(Activity activity) {
        // An absent or empty APP_ID picks GoogleGamesLogin; any other value picks PlayGamesLogin.
        return TextUtils.isEmpty(Utils.getMetaData(activity, PLAY_GAMES_APP_ID)) ? new GoogleGamesLogin() : new PlayGamesLogin();
    }
}
