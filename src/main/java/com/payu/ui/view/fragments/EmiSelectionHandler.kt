/*
 * Passes an EMI option choice, with its bank code and interest type, to the tenure fragment's view
 * model; nothing happens while that view model is null.
 */
package com.payu.ui.view.fragments

import com.payu.base.models.EMIOption

class EmiSelectionHandler(
    val viewModelHolder: EmiTenureFragment
) : (EMIOption, String, String) -> Unit {
    override fun invoke(emiOption: EMIOption, bankCode: String, emiInterestType: String) {
        viewModelHolder.viewModel?.selectEmiOption(emiOption, bankCode, emiInterestType)
    }
}
