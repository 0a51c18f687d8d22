package com.fenmemex.model;

/**
 * A payment mode of a payment request (cash, bank transfer...).
 */
public class PaymentMode {

    /**
     * Both values read null until set. id is held apart from the paymentmode text.
     */
    private String paymentmode;
    private String id;

    public String getPaymentmode() {
        return paymentmode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPaymentmode(String paymentmode) {
        this.paymentmode = paymentmode;
    }
}
