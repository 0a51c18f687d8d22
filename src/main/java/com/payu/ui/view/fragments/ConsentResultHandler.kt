/*
 * Stores the user's consent answer, and marks consent as given on the fragment's view model only
 * when the answer is true.
 */
package com.payu.ui.view.fragments

import com.payu.ui.model.utils.Utils

class ConsentResultHandler(
    val fragment: PaymentOptionFragment
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val consentGranted = (result as? Boolean) ?: false
        // A null answer is stored as it is, and any non-null answer that is not a Boolean throws
        // ClassCastException here.
        Utils.storeUserConsent(fragment.requireContext(), result as Boolean?)
        if (consentGranted) {
            fragment.viewModel?.setConsentGiven(true)
        }
    }
}
