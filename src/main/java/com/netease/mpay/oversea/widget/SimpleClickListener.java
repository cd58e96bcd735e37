package com.netease.mpay.oversea.widget;

import android.os.SystemClock;
import android.view.View;

/** A click listener that takes one tap per half second, so a double tap does not run twice. */
public abstract class SimpleClickListener {
    private static final long INTERVAL_MS = 500;
    private long last;

    protected abstract void onSingleClick(View v);

    public View.OnClickListener create() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - last >= INTERVAL_MS) {
                    last = now;
                    onSingleClick(v);
                }
            }
        };
    }
}
