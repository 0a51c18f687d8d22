/*
 * Analytics parameters for choosing a pay-later option: a map pre-filled with the pay-later mode
 * name and the option's display value, which also carries the view and the option as fields.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.hidden.network.response.models.config.PaymentOption;

import java.util.HashMap;

public class PayLaterEventParams extends HashMap {
    public final PayLaterView payLater;
    public final PaymentOption option;

    public PayLaterEventParams(PayLaterView payLater, PaymentOption option) {
        this.payLater = payLater;
        this.option = option;

        put("payment_mode", PaymentMode.PAY_LATER.name());
        put("payment_method", option.getDisplay());
    }
}
