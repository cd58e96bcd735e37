package com.netease.mpay.oversea.ui.event;

import com.netease.mpay.oversea.core.AccountAction;

/** The flow needs a signed-in account and there is none. */
public class NeedLoginEvent extends ActionEvent {
    public NeedLoginEvent(AccountAction action) {
        // The type is always NEED_LOGIN.
        super(EventType.NEED_LOGIN, action);
    }
}
