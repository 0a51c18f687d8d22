/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

public abstract class PaymentModeBase {
}
