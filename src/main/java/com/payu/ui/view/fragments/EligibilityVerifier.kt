/*
 * Turns a BNPL eligibility response into a VerificationResult for the listener. When the first
 * option is not eligible, the response's error message is first replaced with a localized
 * not-eligible message.
 */
package com.payu.ui.view.fragments

import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.BnplOption
import com.payu.ui.StringIds
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult

class EligibilityVerifier(
    val fragment: PaymentOptionFragment,
    val resultListener: com.payu.ui.model.listeners.VerificationResultListener
) : VerifyServiceListener {
    override fun eligibilityDetails(apiResponse: ApiResponse) {
        // The first list entry must be a BnplOption; a null list, an empty list or another option
        // type throws here.
        val option = apiResponse.paymentOptionList?.get(0) as BnplOption
        // A null isEligible counts as not eligible. The response object itself is changed, so
        // anyone else holding it also sees the new errorMessage.
        if (option.isEligible != true) {
            apiResponse.errorMessage =
                fragment.requireContext().getString(StringIds.payu_mobile_not_eligible_error)
        }
        resultListener.onResult(
            VerificationResult(
                option.isEligible == true,
                apiResponse.errorMessage,
                apiResponse.successMessage
            )
        )
    }
}
