/*
 * Contract for a collapsible payment-mode section: report whether it is expanded, and expand it.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

public abstract class PaymentModeView {

    abstract public boolean isExpanded();

    abstract public void expand();
}
