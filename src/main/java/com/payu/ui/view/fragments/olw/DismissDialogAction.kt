package com.payu.ui.view.fragments.olw

/** Dismisses the given MPin setup sheet when invoked. */
internal class DismissDialogAction(val dialog: MPinSetupBottomSheet) : () -> Unit {
    /**
     * Used as a plain callback so callers can close the sheet without holding the sheet itself.
     */
    override fun invoke() = dialog.dismiss()
}
