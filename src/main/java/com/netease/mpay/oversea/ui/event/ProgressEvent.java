package com.netease.mpay.oversea.ui.event;

/** The screen closes; what changed there (Session.isChanged) goes to the caller. */
public class ProgressEvent extends ActionEvent {
    public final boolean done;

    public ProgressEvent() {
        this(false);
    }

    public ProgressEvent(boolean done) {
        super(EventType.PROGRESS, null);
        this.done = done;
    }
}
