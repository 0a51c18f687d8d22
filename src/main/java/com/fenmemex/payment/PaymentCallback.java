package com.fenmemex.payment;

import com.google.gson.j;

/**
 * Receives the outcome of a payment. rawResponse carries the full Gson element from the reply.
 */
public interface PaymentCallback {
    void onPaymentResult(String status, String transactionId, String rrn, j rawResponse);
}
