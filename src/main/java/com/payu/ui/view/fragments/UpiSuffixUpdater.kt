/*
 * Keeps the part of the collected VPA before the first '@', appends the chosen handle directly,
 * and publishes the result as the UPI VPA.
 */
package com.payu.ui.view.fragments

/**
 * Updates the upi suffix for upi details
 */
class UpiSuffixUpdater(private val upiFragment: WalletFragment) : (String) -> Unit {

    override fun invoke(handle: String) {
        upiFragment.walletViewModel?.apply {
            val upiVpa = _collectUPIVpa?.substringBefore('@').toString() + handle
            _upiVpa.value = upiVpa
        }
    }
}
