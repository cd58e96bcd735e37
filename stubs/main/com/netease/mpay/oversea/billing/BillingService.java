package com.netease.mpay.oversea.billing;

import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.PaymentRequest;

/**
 * Stand-in for the store billing service the account SDK's payment wall hands a payment to (not
 * rebuilt). Every payment is answered UNPAID; only a test's own call to answerNext makes the next
 * payment answer PAID or PENDING.
 */
public final class BillingService {
    public static final int PAID = 2000;
    public static final int UNPAID = 2001;
    public static final int PENDING = 2002;

    private static int next = UNPAID;

    private BillingService() {
    }

    /** The answer of the next payment only; the ones after it are unpaid again. */
    public static synchronized void answerNext(int rc) {
        next = rc;
    }

    public static void pay(PaymentRequest request, PaymentCallback callback) {
        int rc;
        synchronized (BillingService.class) {
            rc = next;
            next = UNPAID;
        }
        callback.onPaymentFinish(rc);
    }
}
