package com.netease.androidcrashhandler.javacrash;

/**
 * Called when an uncaught Java exception has been written to the upload directory.
 */
public interface JavaCrashCallBack {
    void crashCallBack(Throwable ex);
}
