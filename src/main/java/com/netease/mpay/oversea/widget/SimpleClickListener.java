package com.netease.mpay.oversea.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one tap per half second, so a double tap does not run twice. The
 * pages name the tap hook onSingleClick, handleClick, onViewClick or onClicked: a tap reaches each.
 */
public abstract class SimpleClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    /**
     * Starts one interval in the past so the very first tap always passes.
     */
    private long last = -INTERVAL_MS;

    protected void onSingleClick(View v) {
    }

    protected void handleClick(View v) {
    }

    protected void onViewClick(View v) {
    }

    protected void onClicked(View v) {
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime does not follow wall-clock changes. Taps within 500 ms of the last
        // accepted one are dropped, not queued.
        if (now - last >= INTERVAL_MS) {
            last = now;
            onSingleClick(v);
            handleClick(v);
            onViewClick(v);
            onClicked(v);
        }
    }

    public View.OnClickListener create() {
        // create and build return this same listener, not a new one.
        return this;
    }

    public View.OnClickListener build() {
        return this;
    }
}
