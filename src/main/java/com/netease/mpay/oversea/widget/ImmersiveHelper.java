/*
 * Sets a fixed group of system UI flags on a window's decor view so the status and navigation bars
 * stay hidden.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/** Hides the system bars over the account screens, as over the game. */
public class ImmersiveHelper {
    /**
     * The LAYOUT flags lay content out as if the bars were absent, so it does not shift;
     * IMMERSIVE_STICKY lets a swipe show the bars briefly.
     */
    private static final int FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void applyImmersive(Window window) {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(FLAGS);
        }
    }

    public static void applyImmersive(Activity activity) {
        applyImmersive(activity.getWindow());
    }
}
