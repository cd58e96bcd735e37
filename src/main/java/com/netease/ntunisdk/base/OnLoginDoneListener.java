package com.netease.ntunisdk.base;

/** The game's login listener: 0 ok, 1 and 14 account errors, 10 failed, 13 bindings changed. */
public interface OnLoginDoneListener {
    /**
     * Posted to the main thread; only the main instance's listener is called.
     */
    void loginDone(int code);
}
