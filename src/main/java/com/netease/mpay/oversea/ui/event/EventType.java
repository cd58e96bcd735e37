package com.netease.mpay.oversea.ui.event;

/** How an account screen ended. */
public enum EventType {
    /**
     * LOGIN_SUCCESS, ERROR and NEED_LOGIN are fixed by their event classes.
     */
    PROGRESS, ERROR, LOGIN_SUCCESS, CANCEL, LOGOUT, NEED_LOGIN
}
