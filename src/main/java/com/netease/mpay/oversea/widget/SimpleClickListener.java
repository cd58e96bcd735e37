package com.netease.mpay.oversea.widget;

import android.os.SystemClock;
import android.view.View;

/** A click listener that takes one tap per half second, so a double tap does not run twice. */
public abstract class SimpleClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    private long last;

    /** The tap; by default it goes to onViewClick. */
    protected void onSingleClick(View v) {
        onViewClick(v);
    }

    protected void onViewClick(View v) {
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (last == 0 || now - last >= INTERVAL_MS) {
            last = now;
            onSingleClick(v);
        }
    }

    public View.OnClickListener create() {
        return this;
    }

    public View.OnClickListener build() {
        return this;
    }
}
