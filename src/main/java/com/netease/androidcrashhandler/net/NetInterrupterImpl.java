package com.netease.androidcrashhandler.net;

/**
 * Writes the request body into the connection's output stream.
 */
public interface NetInterrupterImpl {
    void onInterruptHandle(String extra, Object stream);
}
