/*
 * Writes the chosen load amount onto a Sodexo card option and asks the view model to update that
 * card. Repeated taps rejected by the click guard, and a null option, are ignored.
 */
package com.payu.ui.view.fragments

import com.payu.base.models.SodexoCardOption
import com.payu.ui.model.utils.MultipleClickHandler

class LoadAmountCallback(
    val option: SodexoCardOption?,
    val fragment: PaymentOptionFragment
) : (Double) -> Unit {
    override fun invoke(amount: Double) {
        if (MultipleClickHandler.isSafeOnClickListener()) {
            if (option != null) {
                // The amount is stored as Double text, so 500 becomes "500.0".
                option.loadAmount = amount.toString()
                fragment.viewModel?.updateSodexoCard(option)
            }
        }
    }
}
