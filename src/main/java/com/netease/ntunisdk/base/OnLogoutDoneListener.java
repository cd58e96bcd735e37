package com.netease.ntunisdk.base;

/** The game's logout listener: 0 asked by the game, 3 forced by the channel. */
public interface OnLogoutDoneListener {
    /**
     * Posted to the main thread from any channel's logoutDone.
     */
    void logoutDone(int code);
}
