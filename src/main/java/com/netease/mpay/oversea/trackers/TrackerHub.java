package com.netease.mpay.oversea.trackers;

import android.content.Context;

import com.netease.mpay.oversea.widget.log.DebugLog;

/** Page views of the account screens; no analytics service here, they go to the debug log. */
public class TrackerHub {
    /**
     * One shared instance, made when the class loads.
     */
    private static final TrackerHub INSTANCE = new TrackerHub();

    public static TrackerHub getInstance() {
        return INSTANCE;
    }

    /**
     * context is not used; only the name reaches the debug log.
     */
    public void track(Context context, String pageName) {
        DebugLog.log("page " + pageName);
    }

    public void trackEvent(Context context, String event) {
        DebugLog.log("event " + event);
    }
}
