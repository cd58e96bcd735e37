package com.netease.mpay.oversea.session;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State of the SDK for this run: signed in or not, auto login allowed, and whether the config
 * changed since. A config or language change resets it.
 */
public class Session {
    public final AtomicBoolean configChanged = new AtomicBoolean(false);
    public final AtomicBoolean autoLoginEnabled = new AtomicBoolean(true);
    private boolean loggedIn;
    private float soundVolume = 1f;

    public void reset() {
        autoLoginEnabled.set(true);
        loggedIn = false;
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

    public void saveState(Bundle out) {
        out.putBoolean("session_logged_in", loggedIn);
        out.putBoolean("session_auto_login", autoLoginEnabled.get());
    }

    public void restoreState(Bundle in) {
        loggedIn = in.getBoolean("session_logged_in");
        autoLoginEnabled.set(in.getBoolean("session_auto_login", true));
    }
}
