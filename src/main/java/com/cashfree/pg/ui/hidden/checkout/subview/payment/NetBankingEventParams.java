/*
 * Builds the analytics payload for a net banking method selection as a map with two keys:
 * payment_mode holds the NET_BANKING mode name and payment_method holds the chosen option's
 * display text, both filled in the constructor.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.hidden.network.response.models.config.PaymentOption;

import java.util.HashMap;

public class NetBankingEventParams extends HashMap {

    private final NetBankingPaymentView paymentView;
    private final PaymentOption option;

    public NetBankingEventParams(
            NetBankingPaymentView paymentView,
            PaymentOption option
    ) {
        this.paymentView = paymentView;
        this.option = option;

        put("payment_mode", PaymentMode.NET_BANKING.name());
        put("payment_method", option.getDisplay());
    }
}
