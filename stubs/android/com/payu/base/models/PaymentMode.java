// Stand-in for PayU CheckoutPro (not served by the registries here): one payment option, by kind and name.
package com.payu.base.models;

/** An option the checkout lists first, in the order given to the config. */
public class PaymentMode {

    private final PaymentType type;
    private final String name;

    public PaymentMode(PaymentType type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return type + " " + name;
    }
}
