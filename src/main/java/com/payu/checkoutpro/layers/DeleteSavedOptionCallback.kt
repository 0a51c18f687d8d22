/*
 * Takes a string value, using an empty string when it is null, and builds a
 * DeleteSavedOptionRequest from it. The request also uses the layer's current parameter objects
 * and the option and listener given at construction, and is run through the layer.
 */
package com.payu.checkoutpro.layers

import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.PaymentOption
import com.payu.checkoutpro.models.DeleteSavedOptionRequest

internal class DeleteSavedOptionCallback(
    private val layer: PayUbizApiLayer,
    private val option: PaymentOption?,
    private val onDeleteSavedOptionListener: OnDeleteSavedOptionListener,
) : (String?) -> Unit {

    override fun invoke(value: String?) {
        val request = DeleteSavedOptionRequest(
            layer.payuBizparams,
            layer.payUPaymentParams,
            value.orEmpty(),
            option,
            onDeleteSavedOptionListener,
        )
        layer.execute(request)
    }
}
