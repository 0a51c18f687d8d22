/*
 * Used as a callback that takes a device id: it records the id globally, then builds a
 * PayUbizRequest from its stored hash, response and checksum values plus the API layer's current
 * params, and submits it through that same layer.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.InternalConfig
import com.payu.checkoutpro.models.PayUbizRequest

/**
 * Lambda that receives the deviceId and submits the payment request once available.
 */
internal class PaymentRequestBuilder(
    private val hash: String?,
    private val payuResponse: String?,
    private val merchantResponse: String?,
    private val payUChecksum: String?,
    private val apiLayer: PayUbizApiLayer,
    private val paymentResultCallback: (Any?) -> Unit
) : (String?) -> Unit {

    override fun invoke(deviceId: String?) {
        InternalConfig.deviceId = deviceId
        // A null id is sent in the request as an empty string, while InternalConfig keeps null.
        val request = PayUbizRequest(
            deviceId ?: "",
            hash,
            payuResponse,
            merchantResponse,
            payUChecksum,
            apiLayer.payuBizparams,
            apiLayer.payUPaymentParams,
            paymentResultCallback,
        )
        apiLayer.submit(request)
    }
}
