package com.netease.mpay.oversea.model;

/** How an error is shown to the player: in an alert, or not at all. */
public enum AlerterType {
    /**
     * ALERTER is the default of every ApiError.
     */
    ALERTER, NO_ALERTER
}
