/*
 * Takes a PaymentOptions response and writes its closed-loop wallet balance into the shared
 * quick-options list kept in SdkConfigHolder, then hands the updated list to the callback through
 * ResponseBus. It finds the first CLOSED_LOOP_WALLET mode and reuses that mode's first
 * SodexoCardOption detail, or a new one, as SdkConfigHolder.closedLoopWalletOption. It then sets
 * fetchedStatus and stores the mode back at the same index. The listener sits on ResponseBus only
 * while it runs synchronously, and is cleared afterwards.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.QuickOptionsModel
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.ResponseBus
import com.payu.checkoutpro.utils.SdkConfigHolder
import com.payu.india.Model.PaymentOptions

internal class ClosedLoopWalletCallback(
    private val callback: (Any?) -> Unit,
) : (PaymentOptions?) -> Unit {

    override fun invoke(paymentOptions: PaymentOptions?) {
        if (SdkConfigHolder.quickOptionsList != null && SdkConfigHolder.quickOptionsList.isNotEmpty()) {
            // index goes up only after an entry does not match, so on a match it holds that
            // entry's position, which set() uses to replace the entry in place.
            var index = 0
            val iterator: Iterator<PaymentMode> =
                SdkConfigHolder.quickOptionsList.iterator()
            var value: Any? = null
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.type == PaymentType.CLOSED_LOOP_WALLET) {
                    value = next
                    break
                }
                index += 1
            }
            // When the list has no closed-loop wallet mode, nothing is changed or published.
            if (value == null) return

            val updatedOption = value as PaymentMode

            if (!updatedOption.optionDetail.isNullOrEmpty()) {
                val detail = updatedOption.optionDetail?.get(0)
                // A first detail of any other PaymentOption type is dropped and replaced with an
                // empty SodexoCardOption.
                SdkConfigHolder.closedLoopWalletOption = if (detail is SodexoCardOption) {
                    detail
                } else {
                    SodexoCardOption()
                }
            } else {
                SdkConfigHolder.closedLoopWalletOption = SodexoCardOption()
            }

            // Reset to 0 so that an earlier successful fetch does not carry over; only the
            // parsed-balance branch below raises it to 1.
            SdkConfigHolder.closedLoopWalletOption.fetchedStatus = 0

            // The balance is only taken over when it parses as a number.
            if (!paymentOptions?.emandateDetails?.name.isNullOrEmpty() &&
                paymentOptions?.emandateDetails?.name?.toDoubleOrNull() != null
            ) {
                // For example, a name of "250.50" becomes the balance with status 1, while a name
                // of "N/A" leaves the balance as it was and the status at 0.
                SdkConfigHolder.closedLoopWalletOption.balance = paymentOptions.emandateDetails?.name.orEmpty()
                SdkConfigHolder.closedLoopWalletOption.fetchedStatus = 1
            }

            // The mode's details are replaced by a list with one element, the shared option, so
            // both point to the same object.
            updatedOption.optionDetail =
                arrayListOf<PaymentOption>(SdkConfigHolder.closedLoopWalletOption)
            SdkConfigHolder.quickOptionsList.set(index, updatedOption)
            val quickOptionsModel = QuickOptionsModel()
            quickOptionsModel.quickOptionsList = SdkConfigHolder.quickOptionsList
            val responseBusModel = PayUApiResponse(callback, false, quickOptionsModel)
            ResponseBus.apiResponse = responseBusModel
            val listener = responseBusModel.listener
            // The listener is placed on ResponseBus only while it is called with the model, and is
            // removed straight after.
            ResponseBus.listener = listener
            listener?.invoke(responseBusModel.response)
            ResponseBus.listener = null
        }
    }
}
