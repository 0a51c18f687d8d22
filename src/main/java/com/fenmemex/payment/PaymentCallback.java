package com.fenmemex.payment;

import com.google.gson.JsonElement;

/**
 * Receives the outcome of a payment. rawResponse carries the full Gson element from the reply.
 * One name for the callback: onPaymentResult.
 */
public interface PaymentCallback {
    void onPaymentResult(String status, String transactionId, String rrn, JsonElement rawResponse);
}
