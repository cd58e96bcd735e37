package com.netease.mpay.oversea.ui.event;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.viewmodel.Event;

/** How an account screen ended, for the flow (action) it ran. */
public class ActionEvent extends Event {
    public final EventType type;
    public final AccountAction action;

    /**
     * Subclasses fix type, except CancelEvent, which takes any.
     */
    public ActionEvent(EventType type, AccountAction action) {
        this.type = type;
        this.action = action;
    }
}
