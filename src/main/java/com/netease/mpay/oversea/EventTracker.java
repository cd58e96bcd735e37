package com.netease.mpay.oversea;

import com.netease.mpay.oversea.widget.log.DebugLog;

/** Usage events of the account screens; no analytics service here, the events go to the debug log. */
public class EventTracker {
    /**
     * Every method here only writes to the debug log. setEvent writes the same line as track.
     */
    public static void setLanguage(GameLanguage language) {
        DebugLog.log("track language " + language);
    }

    public static void track(int event) {
        DebugLog.log("track event " + event);
    }

    public static void onSkinPathChanged() {
        DebugLog.log("track skin changed");
    }

    public static void setEvent(int event) {
        DebugLog.log("track event " + event);
    }
}
