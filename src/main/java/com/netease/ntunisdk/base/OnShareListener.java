package com.netease.ntunisdk.base;

/** The game's share listener. */
public interface OnShareListener {
    /**
     * Called on the main thread from any channel's shareFinished.
     */
    void onShareFinished(boolean success);
}
