/*
 * Wraps two native calls from the CCLiveDataSdk library, loaded when the class initializes: one
 * fetches a data string and one sends a command string. Both wrappers hold the class lock, so
 * calls never overlap. Any Throwable, such as a library that failed to load, is printed and turns
 * into "" or -88.
 */
package com.netease.cc.cclivedatasdk;

public class CCLiveDataSdk {
    private static native String jniGetData();
    private static native int jniControl(String cmd);

    public static synchronized String getData() {
        try {
            return jniGetData();
        } catch (Throwable err) {
            System.err.println("[CCLiveDataSdk] getData error \n" + err.toString());
            return "";
        }
    }

    public static int control(String cmd) {
        synchronized (CCLiveDataSdk.class) {
            try {
                return jniControl(cmd);
            } catch (Throwable err) {
                System.err.println("[CCLiveDataSdk] control error \n" + err.toString());
                return -88;
            }
        }
    }

    static {
        try {
            System.loadLibrary("CCLiveDataSdk");
        } catch (Throwable e) {
            System.err.println("[CCLiveDataSdk]  native code library failed to load CCLiveDataSdk\n" + e);
        }
    }
}
