package com.payu.ui.view.fragments.olw

import com.payu.ui.model.models.SetMPinData

/** Creates an MPin setup sheet holding the given [SetMPinData]. */
internal class SetMPinDataAction(val mPinData: SetMPinData) : () -> Unit {
    /**
     * Assigns the data to a new sheet instance that is not shown here, not to any existing sheet.
     */
    override fun invoke() {
        MPinSetupBottomSheet.DEFAULT_FLAG.let { }
        MPinSetupBottomSheet().setMPinData = mPinData
    }
}
