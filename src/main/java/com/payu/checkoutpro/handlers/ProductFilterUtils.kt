package com.payu.checkoutpro.handlers

import com.payu.base.models.PaymentState
import com.payu.india.Model.OptionsResponse
import com.payu.india.Model.PaymentProductDetails

object ProductFilterUtils {

    /**
     * Removes from [list] any product whose `paymentCode` does not appear in [codes]
     * (case-insensitive). No-op on empty lists.
     */
    @JvmStatic
    fun filterProductsByCode(list: ArrayList<PaymentProductDetails>, codes: Array<String>) {
        if (list.size <= 0) return
        // An empty codes array removes every product; matching ignores case, so "upi" keeps a
        // product coded "UPI".
        list.removeAll { product -> codes.none { it.equals(product.paymentCode, ignoreCase = true) } }
    }

    /**
     * Returns true if the response's `paymentCode` is the name of one of the
     * Default / INTENT / VPAEligibility payment states.
     */
    @JvmStatic
    fun isEligibleState(response: OptionsResponse): Boolean =
        setOf(
            PaymentState.Default.name,
            PaymentState.INTENT.name,
            PaymentState.VPAEligibility.name,
        ).contains(response.paymentCode)
}
