package com.netease.ntunisdk.base;

import java.util.UUID;

/**
 * Order creation for a channel: the order gets its id (one the game gave is kept) and goes to the
 * channel's checkOrder, which reports through checkOrderDone.
 */
public class JfGas {
    private final SdkBase sdk;

    public JfGas(SdkBase sdk) {
        this.sdk = sdk;
    }

    /** listener, when given, hears of the order once it has its id, before the channel pays it. */
    public void createOrder(OrderInfo info, OnOrderCheckListener listener) {
        if (info.getOrderId() == null || info.getOrderId().length() == 0) {
            info.setOrderId(UUID.randomUUID().toString().replace("-", ""));
        }
        if (listener != null) {
            listener.orderCheckDone(info);
        }
        sdk.checkOrder(info);
    }
}
