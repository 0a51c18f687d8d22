/*
 * Runs once hashes are ready and moves the payment flow on to building payment parameters. The
 * stored request and the hash map go into a PaymentParamsTask. That task runs on an ApiTaskHandler
 * whose results go to an ApiLayerCallback wrapping the API layer.
 */
package com.payu.checkoutpro.layers;

import com.payu.checkoutpro.models.BaseRequest;
import com.payu.checkoutpro.models.PaymentRequest;
import com.payu.ui.model.listeners.PayUHashGenerationListener;

import java.util.HashMap;

public final class HashGenerationListener implements PayUHashGenerationListener {
    /**
     * Typed as BaseRequest, but the constructor only accepts a PaymentRequest, so that is what the
     * task receives.
     */
    public final BaseRequest paymentDetails;
    public final PayUbizApiLayer apiLayer;

    public HashGenerationListener(PayUbizApiLayer payUbizApiLayer, PaymentRequest paymentRequest) {
        this.apiLayer = payUbizApiLayer;
        this.paymentDetails = paymentRequest;
    }

    /**
     * Each call builds a new handler and task, so each hash callback starts its own task with its
     * own hash map.
     */
    @Override
    public final void onHashGenerated(HashMap<String, String> hashMap) {
        new com.payu.checkoutpro.handlers.ApiTaskHandler(new ApiLayerCallback(apiLayer))
                .execute(new com.payu.checkoutpro.layers.PaymentParamsTask(this.paymentDetails,
                        hashMap));
    }
}
