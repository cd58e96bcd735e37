package com.netease.mpay.oversea.ui.event;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.network.ApiError;

/** The user left the flow (LOGOUT: the account was signed out); message says why. */
public class CancelEvent extends ActionEvent {
    /**
     * Stored as given and may be null, unlike ErrorEvent's error.
     */
    public final ApiError message;

    public CancelEvent(EventType type, AccountAction action, ApiError message) {
        super(type, action);
        this.message = message;
    }
}
