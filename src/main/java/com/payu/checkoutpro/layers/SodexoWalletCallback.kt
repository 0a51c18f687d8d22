/*
 * Replaces the first SODEXO entry of SdkConfigHolder's quick-options list with a mode that
 * SdkConfigHolder.buildSodexoMode rebuilds from the PaymentOptions response. It then publishes the
 * whole list to the callback through ResponseBus.setResponse. Nothing is published when the list
 * is null or empty, or when it has no Sodexo entry.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.QuickOptionsModel
import com.payu.checkoutpro.utils.ResponseBus
import com.payu.checkoutpro.utils.SdkConfigHolder
import com.payu.india.Model.PaymentOptions

internal class SodexoWalletCallback(
    private val callback: (Any?) -> Unit,
) : (PaymentOptions?) -> Unit {

    override fun invoke(paymentOptions: PaymentOptions?) {
        if (SdkConfigHolder.quickOptionsList != null && SdkConfigHolder.quickOptionsList.isNotEmpty()) {
            // index goes up only past entries that do not match, so on a match it is that entry's
            // position for set().
            var index = 0
            val iterator = SdkConfigHolder.quickOptionsList.iterator()
            var value: Any? = null
            while (iterator.hasNext()) {
                val next = iterator.next() as PaymentMode
                if (next.type == PaymentType.SODEXO) {
                    value = next
                    break
                }
                index += 1
            }
            if (value != null && value is PaymentMode) {
                // The existing Sodexo entry is not modified; it is replaced by a new mode built
                // from the response.
                SdkConfigHolder.quickOptionsList?.set(index, SdkConfigHolder.buildSodexoMode(paymentOptions))
                val quickOptionsModel = QuickOptionsModel()
                quickOptionsModel.quickOptionsList = SdkConfigHolder.quickOptionsList
                val apiResponse = PayUApiResponse(callback, false, quickOptionsModel)
                ResponseBus.setResponse(apiResponse)
            }
        }
    }
}
