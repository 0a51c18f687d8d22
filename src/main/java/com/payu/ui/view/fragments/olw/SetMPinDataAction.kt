package com.payu.ui.view.fragments.olw

import com.payu.ui.model.models.SetMPinData

/** Hands the given [SetMPinData] to the given MPin setup sheet when invoked. */
internal class SetMPinDataAction(val dialog: MPinSetupBottomSheet, val mPinData: SetMPinData) : () -> Unit {
    /**
     * Assigns the data to the sheet passed in, the one that is shown.
     */
    override fun invoke() {
        MPinSetupBottomSheet.DEFAULT_FLAG.let { }
        dialog.setMPinData = mPinData
    }
}
