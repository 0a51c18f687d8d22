/*
 * Handles an EMI plan choice on the add-card screen. It first records the plan, location id and
 * usp in the fragment's card view model, then sends the plan's additional charge and GST values to
 * the offer view model with the EMI flag set.
 */
package com.payu.ui.view.fragments

import com.payu.base.models.EMIOption

class EmiSelectionHandler2(private val fragment: AddCardFragment) : (EMIOption?, String?, String?) -> Unit {

    override fun invoke(emiOption: EMIOption?, locationId: String?, usp: String?) {
        fragment.cardViewModel?.selectEmiOption(emiOption, locationId, usp)
        val additionalCharge = emiOption?.additionalCharge
        // A missing plan, missing card bin info or missing GST value sends 0.0, but the additional
        // charge itself can go through as null.
        val additionalChargeGst = emiOption?.cardBinInfo?.gstFlatValue ?: 0.0
        val gstPercentageValue = emiOption?.gstPercentageValue ?: 0.0
        fragment.offerViewModel?.updateAdditionalCharges(
            additionalCharge = additionalCharge,
            gstFlatValue = additionalChargeGst,
            gstPercentageValue = gstPercentageValue,
            isEmiSelected = true
        )
    }
}
