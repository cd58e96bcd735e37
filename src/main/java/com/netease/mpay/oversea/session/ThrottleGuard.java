/*
 * Keeps one instance for the process and reports whether the calling method already ran within the
 * last 2000 ms of elapsed realtime. The key is the method name alone, so methods with the same
 * name in different classes share one slot.
 */
package com.netease.mpay.oversea.session;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 以调用方的方法名为key，2秒内同一方法的再次调用视为重复调用
 */
public class ThrottleGuard {
    private HashMap<String, Long> lastCallTimes = new HashMap<>();
    private static ThrottleGuard instance;

    public static void reset() {
        getInstance().clear();
    }

    private static synchronized ThrottleGuard getInstance() {
        if (instance == null) {
            instance = new ThrottleGuard();
        }
        return instance;
    }

    public static boolean checkCurrentMethod() {
        String caller = null;
        try {
            // Index 1 is the method that called checkCurrentMethod, since index 0 is
            // checkCurrentMethod itself; if this fails, caller stays null and the check returns
            // false.
            StackTraceElement element = new Exception().getStackTrace()[1];
            caller = element.getMethodName();
        } catch (Throwable e) {
        }
        return getInstance().isRecentlyCalled(caller);
    }

    private ThrottleGuard() {
    }

    public synchronized void clear() {
        if (lastCallTimes != null) {
            lastCallTimes.clear();
        } else {
            lastCallTimes = new HashMap<>();
        }
    }

    public synchronized boolean isRecentlyCalled(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        Long lastCall = lastCallTimes.get(key);
        // A repeat inside the window returns true without refreshing the timestamp, so the window
        // counts from the last accepted call. Example: calls at 0, 1500 and 2100 ms return false,
        // true, false.
        if (lastCall != null && (SystemClock.elapsedRealtime() - lastCall < 2000)) {
            return true;
        }
        lastCallTimes.put(key, SystemClock.elapsedRealtime());
        return false;
    }
}
