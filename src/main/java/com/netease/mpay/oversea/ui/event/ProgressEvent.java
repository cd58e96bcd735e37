package com.netease.mpay.oversea.ui.event;

import com.netease.mpay.oversea.viewmodel.Event;

/** A page's flow is over; closable tells whether the screen may close. */
public class ProgressEvent extends Event {
    public final boolean closable;

    /**
     * Not an ActionEvent, so it carries no type or action.
     */
    public ProgressEvent(boolean closable) {
        this.closable = closable;
    }
}
