// Stand-in for PayU CheckoutPro (not served by the registries here): the kinds of payment option.
package com.payu.base.models;

public enum PaymentType {
    UPI,
    WALLET
}
