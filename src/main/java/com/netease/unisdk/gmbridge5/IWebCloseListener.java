package com.netease.unisdk.gmbridge5;

/**
 * Told when the help-desk page is closed.
 */
public interface IWebCloseListener {
    void onWebClose();
}
