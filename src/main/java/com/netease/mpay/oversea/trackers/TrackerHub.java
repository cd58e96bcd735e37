package com.netease.mpay.oversea.trackers;

import android.app.Activity;

import com.netease.mpay.oversea.widget.log.DebugLog;

/** Page views of the account screens; no analytics service here, they go to the debug log. */
public class TrackerHub {
    private static final TrackerHub INSTANCE = new TrackerHub();

    public static TrackerHub getInstance() {
        return INSTANCE;
    }

    public void track(Activity activity, String pageName) {
        DebugLog.log("page " + pageName);
    }
}
