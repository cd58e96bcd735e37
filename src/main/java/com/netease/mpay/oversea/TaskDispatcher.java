package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.common.AuthUtils;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.session.SdkContext;

/** Runs an account screen's work once the SDK has its config, on the UI thread. */
public class TaskDispatcher {
    /**
     * Created eagerly and holds no state, so every screen shares this one instance.
     */
    private static final TaskDispatcher INSTANCE = new TaskDispatcher();

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }

    /** Google sign-in through GoogleSignInClient; off: the GoogleApiClient path, which Google has retired. */
    public boolean isGoogleSignInEnabled() {
        // Fixed true, so the GoogleSignInClient path is always taken.
        return true;
    }

    /** Login through the game's channel instead of the default flow. */
    public boolean isChannelLoginEnabled() {
        return false;
    }

    public boolean isPlatformEnabled(AccountType type) {
        // Google sign-in also needs the Play services app on the device.
        return SdkContext.getInstance().isChannelAllowed(type.getId())
                && (type != AccountType.GOOGLE || AuthUtils.isSupported(SdkContext.getInstance().getAppInfo().getContext()));
    }

    /** Without a game config the caller hears -1 (unspecified) and onReady does not run. */
    public void dispatch(Activity activity, String userId, SdkContext.FailureCallback failure, Runnable onReady) {
        // The failure callback runs on the calling thread; only onReady moves to the UI thread.
        if (!SdkContext.getInstance().isReady()) {
            failure.onFailure(-1, "sdk not initialized");
            return;
        }
        // runOnUiThread runs onReady at once when already on the UI thread, otherwise posts it.
        activity.runOnUiThread(onReady);
    }
}
