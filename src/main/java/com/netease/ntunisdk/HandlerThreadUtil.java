package com.netease.ntunisdk;

import android.os.HandlerThread;

/**
 * One shared background thread for the channel's file jobs, started on first use.
 */
public class HandlerThreadUtil {
    private static HandlerThread sWorker;

    public static synchronized HandlerThread getWorkerThread() {
        // A thread that has quit is replaced, so callers always get a started worker.
        // synchronized, so two first callers do not start two threads.
        if (sWorker == null || !sWorker.isAlive()) {
            sWorker = new HandlerThread("ntunisdk-worker");
            sWorker.start();
        }
        return sWorker;
    }
}
