/*
 * Fills the add-card form from an NFC card read and logs an analytics impression for each outcome.
 * A result of any type other than NfcCardData, or an onReadFailure call, logs only the failure
 * impression.
 */
package com.payu.ui.view.fragments

import android.content.Context
import com.payu.nfc.interfaces.NfcCallback
import com.payu.nfc.model.NfcCardData
import com.payu.ui.model.utils.AnalyticsUtils

class NfcCardListener(private val fragment: AddCardFragment) : NfcCallback {
    override fun onCardRead(nfcCardData: Any?) {
        if (nfcCardData is NfcCardData) {
            val cardNumberFormatted = nfcCardData.cardNumber()
            val expiryMonth = nfcCardData.expiryMonth()
            val expiryDate = nfcCardData.expiryDate()
            // Keeps characters 2 and 3 of a four-character expiry date, so "2027" gives "27". Any
            // other length gives an empty year.
            val expiryYear = if (expiryDate?.length == 4) {
                expiryDate.substring(2, 4)
            } else {
                ""
            }

            if (cardNumberFormatted.isNotEmpty()) {
                fragment.cardNumberInput?.setText(cardNumberFormatted)
            }

            // The expiry field is written as "MM/YY" only when both parts are present, so a
            // partial read leaves whatever the user typed.
            if (expiryMonth.isNotEmpty() && expiryYear.isNotEmpty()) {
                fragment.expiryInput?.setText("$expiryMonth/$expiryYear")
            }
            AnalyticsUtils.logNFCImpression(
                fragment.activity as Context,
                "NFC Card Details Filled"
            )
        } else {
            AnalyticsUtils.logNFCImpression(
                fragment.activity as Context,
                "NFC Card Read Failure"
            )
        }
    }

    override fun onReadFailure(errorCode: Int, message: String) {
        AnalyticsUtils.logNFCImpression(fragment.activity as Context, "NFC Card Read Failure")
    }
}
