/*
 * Builds the analytics payload for a wallet selection as a map of payment_mode and payment_method,
 * taking the method text from the view's tag, which must be a PaymentOption or the cast throws.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import android.view.View;

import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.hidden.network.response.models.config.PaymentOption;

import java.util.HashMap;

public class WalletEventParams extends HashMap {

    private final WalletPaymentView walletView;
    private final View view;

    public WalletEventParams(WalletPaymentView walletView, View view) {
        this.walletView = walletView;
        this.view = view;

        put("payment_mode", PaymentMode.WALLET.name());
        put("payment_method", ((PaymentOption) view.getTag()).getDisplay());
    }
}
