// Stand-in for Cashfree PG (not served by the registries here): what the checkout tells the merchant app.
package com.cashfree.pg.core.api.callback;

import com.cashfree.pg.core.api.utils.CFErrorResponse;

public interface CFCheckoutResponseCallback {

    /** The payer finished; the merchant server is to confirm the order. */
    void onPaymentVerify(String orderId);

    void onPaymentFailure(CFErrorResponse errorResponse, String orderId);
}
