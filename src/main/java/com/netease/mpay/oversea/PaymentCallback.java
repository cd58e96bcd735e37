package com.netease.mpay.oversea;

/** rc 2000: paid, 2002: pending; any other code: not paid. */
public interface PaymentCallback {
    /**
     * Pending (2002) is not paid yet; grant goods only on 2000.
     */
    void onPaymentFinish(int rc);
}
