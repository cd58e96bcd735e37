package com.netease.ntunisdk.base;

/** The game's listener for the JSON replies of extendFunc calls. */
public interface OnExtendFuncListener {
    /**
     * Called on the main thread, through the main instance's extendFuncCall.
     */
    void onExtendFuncCall(String json);
}
