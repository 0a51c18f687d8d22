/*
 * Callbacks a payment-mode section fires when it opens or closes.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import com.cashfree.pg.core.api.state.PaymentMode;

public interface ViewListener {
    void onModeOpened(PaymentMode mode);

    void onModeClosed(PaymentMode mode);
}
