package com.netease.ntunisdk.base;

/** The game's order listener; the order carries its status (2 ok, 3 failed, 11 pending). */
public interface OnOrderCheckListener {
    /**
     * Gets the same OrderInfo object the channel passed to checkOrderDone.
     */
    void orderCheckDone(OrderInfo order);
}
