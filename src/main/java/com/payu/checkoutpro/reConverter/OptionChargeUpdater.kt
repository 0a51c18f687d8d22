/*
 * Fills in the additional charge and GST percentage on payment options from the fetched options
 * held in SdkConfigHolder. It also appends extra wallet-style modes to a list when their gating
 * flags allow. Both methods read SdkConfigHolder.paymentOptions at call time, so it should be
 * populated first. Any missing value, or text that isn't a number, becomes 0.0.
 */
package com.payu.checkoutpro.reConverter

import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.SdkConfigHolder

internal object OptionChargeUpdater {

    /**
     * Payment types not listed fall to the empty else branch and leave the option untouched.
     */
    fun updateCharges(option: PaymentOption, paymentType: PaymentType) {
        when (paymentType) {

            PaymentType.NB -> {
                val nbList = SdkConfigHolder.paymentOptions?.u() ?: ArrayList()
                // NB takes the first entry whose j() equals bankCode; with no match or no list it
                // returns early, so existing charges stay as they were.
                val matchedNb = nbList.find { option.bankCode.equals(it.j()) } ?: return
                option.additionalCharge = matchedNb.i()?.toDoubleOrNull() ?: 0.0
                option.gstPercentageValue = SdkConfigHolder.paymentOptions?.C()?.k()?.toDoubleOrNull() ?: 0.0
            }

            PaymentType.UPI, PaymentType.UPI_INTENT -> {
                // UPI charges do not depend on bankCode: every UPI or intent option gets the same
                // values, e.g. the text "5" becomes 5.0.
                option.additionalCharge = SdkConfigHolder.paymentOptions?.D()?.i()?.toDoubleOrNull() ?: 0.0
                option.gstPercentageValue = SdkConfigHolder.paymentOptions?.C()?.m()?.toDoubleOrNull() ?: 0.0
            }

            PaymentType.BNPL -> {
                val bnplList = SdkConfigHolder.paymentOptions?.c() ?: ArrayList()
                // Unlike NB, every match is applied, so with duplicate codes the last entry wins;
                // no match leaves the option unchanged.
                bnplList.forEach {
                    if (option.bankCode.equals(it.j())) {
                        option.additionalCharge = it.i()?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue = SdkConfigHolder.paymentOptions?.C()?.c()?.toDoubleOrNull() ?: 0.0
                    }
                }
            }

            PaymentType.WALLET -> {
                val walletList = SdkConfigHolder.paymentOptions?.e() ?: ArrayList()
                walletList.forEach {
                    if (option.bankCode.equals(it.j())) {
                        option.additionalCharge = it.i()?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue = SdkConfigHolder.paymentOptions?.C()?.d()?.toDoubleOrNull() ?: 0.0
                    }
                }
            }

            else -> {}
        }
    }

    fun addFetchedModes(list: ArrayList<PaymentMode>) {
        // The first mode is added only when L() is true, s().h() is neither empty nor the text
        // "null", a walletUrn is set in additionalParams and the wallet is not blocked.
        if (SdkConfigHolder.paymentOptions?.L() == true
            && !SdkConfigHolder.paymentOptions?.s()?.h().isNullOrEmpty()
            && SdkConfigHolder.paymentOptions?.s()?.h() != "null"
            && !SdkConfigHolder.apiLayer?.payUPaymentParams?.additionalParams?.get("walletUrn")?.toString().isNullOrEmpty()
            && !SdkConfigHolder.isWalletBlocked
        ) {
            val adsModeL1 = SdkConfigHolder.buildPaymentMode(SdkConfigHolder.paymentOptions)
            val adsOption = adsModeL1.optionDetail?.get(0) as? SodexoCardOption
            // Only the first option detail gets fetchedStatus -1; if it isn't a SodexoCardOption
            // nothing is marked, but the mode is still added.
            adsOption?.fetchedStatus = -1
            list.add(adsModeL1)
        }

        if (SdkConfigHolder.paymentOptions?.b0() == true
            && !SdkConfigHolder.activeWalletUrn.isNullOrEmpty()
            && !SdkConfigHolder.isWalletBlocked
        ) {
            val sodexoModeL1 = SdkConfigHolder.buildSodexoPaymentMode(SdkConfigHolder.paymentOptions)
            val sodexoOption = sodexoModeL1.optionDetail?.get(0) as? SodexoCardOption
            sodexoOption?.fetchedStatus = -1

            // Charges come from r() entries whose code matches the Sodexo bankCode, the last match
            // winning; without a SodexoCardOption the mode is added with no charges set.
            sodexoOption?.let { option ->
                SdkConfigHolder.paymentOptions?.r()?.forEach {
                    if (it.j().equals(option.bankCode)) {
                        option.additionalCharge = it.i()?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue = SdkConfigHolder.paymentOptions?.C()?.j()?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
            list.add(sodexoModeL1)
        }
    }
}
