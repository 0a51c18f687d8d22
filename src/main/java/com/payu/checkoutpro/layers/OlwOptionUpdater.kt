/*
 * Copies the emandateDetails of a PaymentOptions response onto the OlwPaymentOption given at
 * construction, then passes that option to the callback, which runs even when the data or the
 * option is null.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.OlwPaymentOption
import com.payu.india.Model.PaymentOptions

internal class OlwOptionUpdater(
    private val option: OlwPaymentOption?,
    private val callback: (OlwPaymentOption?) -> Unit,
) : (PaymentOptions?) -> Unit {

    override fun invoke(data: PaymentOptions?) {
        val details = data?.emandateDetails

        // A missing options object makes both flags false.
        option?.isMPinSet = details?.options?.isActive == true
        option?.customerRegistered = details?.options?.isVerified == true

        option?.balance = details?.name.orEmpty()

        // When an options object is present the fetch counts as successful (1); otherwise the
        // status is 0 and details.value becomes the error message.
        if (details?.options != null) {
            option?.fetchedStatus = 1
        } else {
            option?.fetchedStatus = 0
            option?.errorMessage = details?.value
        }

        callback.invoke(option)
    }
}
