// Stand-in for PayU CheckoutPro (not served by the registries here): how the checkout screen looks and behaves.
package com.payu.checkoutpro.models;

import com.payu.base.models.PaymentMode;

import java.util.ArrayList;

/** Screen settings only; the checkout stand-in shows no screen, so it keeps none of them. */
public class PayUCheckoutProConfig {

    public void setPaymentModesOrder(ArrayList<PaymentMode> paymentModesOrder) {
    }

    public void setShowCbToolbar(boolean show) {
    }

    public void setAutoSelectOtp(boolean autoSelect) {
    }

    public void setAutoApprove(boolean autoApprove) {
    }

    public void setSurePayCount(int count) {
    }

    public void setShowExitConfirmationOnPaymentScreen(boolean show) {
    }

    public void setShowExitConfirmationOnCheckoutScreen(boolean show) {
    }

    public void setMerchantName(String name) {
    }

    public void setMerchantLogo(int logo) {
    }

    public void setWaitingTime(int millis) {
    }

    public void setMerchantResponseTimeout(int millis) {
    }
}
