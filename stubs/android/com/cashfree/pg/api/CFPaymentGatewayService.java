// Stand-in for Cashfree PG (not served by the registries here): a checkout that answers unpaid.
package com.cashfree.pg.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckoutPayment;

/**
 * Shows no checkout: every payment ends unpaid, reported to the registered callback's
 * onPaymentFailure on the main thread, as a payer who leaves the checkout would.
 */
public final class CFPaymentGatewayService {

    private static final CFPaymentGatewayService INSTANCE = new CFPaymentGatewayService();
    private CFCheckoutResponseCallback callback;

    private CFPaymentGatewayService() {
    }

    public static CFPaymentGatewayService getInstance() {
        return INSTANCE;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) {
        this.callback = callback;
    }

    public void doPayment(Activity activity, CFDropCheckoutPayment payment) {
        unpaid(payment.getSession());
    }

    public void doPayment(Activity activity, CFUPIIntentCheckoutPayment payment) {
        unpaid(payment.getSession());
    }

    private void unpaid(CFSession session) {
        final CFCheckoutResponseCallback target = callback;
        final String orderId = session == null ? "" : session.getOrderId();
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onPaymentFailure(
                    new CFErrorResponse("payment_cancelled", "The payment was cancelled."), orderId));
        }
    }
}
