/*
 * Builds the final PaymentParams for a checkout request by branching on the request's PaymentType.
 * The request must be a PaymentParamsRequest, and the hash is looked up in paramMap using the
 * request's paymentCommand. Each branch copies fields that belong to its option onto the request's
 * paymentParams, such as bank code, card token, VPA or SI parameters. It then passes the option to
 * buildOptionParams, buildWalletParams or buildCardParams. A branch that lacks what it needs, such
 * as a String bank code or a non-null option, leaves the when without returning, and the method
 * returns null.
 */
package com.payu.checkoutpro.layers

import android.util.Log
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.OlwPaymentOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.models.PaymentParamsRequest
import com.payu.checkoutpro.models.PaymentRequest
import com.payu.checkoutpro.utils.CheckoutUtils
import com.payu.paymentparamhelper.PaymentParams
import java.util.HashMap

/**
 * paramMap maps payment commands to hashes; every branch reads it with the same key,
 * paymentRequest.paymentCommand.
 */
internal class PaymentParamsTask(
    private val request: PaymentRequest,
    private val paramMap: HashMap<String, String>,
) : () -> PaymentParams? {

    override fun invoke(): PaymentParams? {
        // Cast without a check: any other PaymentRequest subtype throws ClassCastException here.
        val paymentRequest = request as PaymentParamsRequest
        // str is never reassigned, so it stays empty and serves only as the card category when no
        // scheme matches.
        var str = ""

        // Split-payment details are copied only when the layer's value is non-empty; otherwise
        // paymentParams keeps whatever it already had.
        if (!paymentRequest.layer.payUPaymentParams.splitPaymentDetails.isNullOrEmpty()) {
            paymentRequest.paymentParams.splitPaymentDetails =
                paymentRequest.layer.payUPaymentParams.splitPaymentDetails
        }

        // hash is null when paramMap has no entry for the command, and the branches pass that null
        // on unchanged.
        val hash = paramMap[paymentRequest.paymentCommand]

        Log.d(paymentRequest.tag, "PaymentType =" + paymentRequest.paymentType)

        when (paymentRequest.paymentType) {
            // These three types need no extra fields; the option is cast to PaymentOption and the
            // hash is read from paramMap again with the same key.
            PaymentType.NB, PaymentType.UPI_QR, PaymentType.UPI_INTENT -> {
                return paymentRequest.buildOptionParams(
                    paymentRequest.paymentOption as PaymentOption,
                    paramMap[paymentRequest.paymentCommand],
                )
            }

            PaymentType.WALLET -> {
                // otherParams goes to extractValue only when it is a HashMap, and null is passed
                // otherwise; a non-String bankCode value makes the as String? cast throw.
                val walletOption = paymentRequest.paymentOption as WalletOption
                val walletCommand = paramMap[paymentRequest.paymentCommand]
                val walletOtherParams = walletOption.otherParams
                val bankCode = CheckoutUtils.extractValue(
                    "bankCode",
                    if (walletOtherParams is HashMap<*, *>) {
                        walletOtherParams
                    } else {
                        null
                    },
                ) as String?

                if (bankCode != null) {
                    // Reached only when a bank code is found; otherwise the wallet branch sets
                    // nothing and the method returns null.
                    paymentRequest.paymentParams.bankCode = bankCode
                    paymentRequest.paymentParams.pgAppVersion = walletOption.pgAppVersion
                    paymentRequest.paymentParams.hash = walletCommand
                    // The phone is replaced only when the wallet supplies a non-empty number, so
                    // an existing phone is kept otherwise.
                    if (walletOption.phoneNumber.isNotEmpty()) {
                        paymentRequest.paymentParams.phone = walletOption.phoneNumber
                    }
                    return paymentRequest.buildWalletParams(walletOption)
                }
            }

            PaymentType.CARD -> {
                // A saved card goes through the token path below; any other option is cast to
                // CardOption and passed to buildCardParams together with the hash.
                when (val optionParam = paymentRequest.paymentOption) {
                    is SavedCardOption -> {
                        paymentRequest.paymentParams.cardToken = optionParam.cardToken
                        paymentRequest.paymentParams.cardName = optionParam.cardAlias
                        paymentRequest.paymentParams.expiryYear = optionParam.expiryYear
                        paymentRequest.paymentParams.expiryMonth = optionParam.expiryMonth
                        paymentRequest.paymentParams.cvv = optionParam.cvv
                        paymentRequest.paymentParams.lookupId = optionParam.lookupId
                        paymentRequest.paymentParams.hash = hash

                        // SI parameters are added only when the layer's payment params carry
                        // payUSIParams; cardType is the enum name of the BIN's card type, or null
                        // when no BIN info exists.
                        val payUSIParams = paymentRequest.layer.payUPaymentParams.payUSIParams
                        if (payUSIParams != null) {
                            val siParam = PaymentParamsRequest.buildSiParams(payUSIParams)
                            val type = optionParam.cardBinInfo?.cardType?.name
                            siParam.cardType = type
                            // A non-null cardCategory from the BIN info wins; otherwise the scheme
                            // is mapped to its name, so scheme RUPAYCC gives "RUPAYCC", while a
                            // missing BIN info or an unlisted scheme gives the empty str.
                            if (optionParam.cardBinInfo?.cardCategory != null) {
                                siParam.cardCategory = optionParam.cardBinInfo?.cardCategory
                            } else {
                                siParam.cardCategory = when (optionParam.cardBinInfo?.cardScheme) {
                                    CardScheme.MAST -> "MAST"
                                    CardScheme.MAES -> "MAES"
                                    CardScheme.SMAE -> "SMAE"
                                    CardScheme.VISA -> "VISA"
                                    CardScheme.AMEX -> "AMEX"
                                    CardScheme.JCB -> "JCB"
                                    CardScheme.RUPAY -> "RUPAY"
                                    CardScheme.RUPAYCC -> "RUPAYCC"
                                    CardScheme.DINR -> "DINR"
                                    CardScheme.DISCOVER -> "DISCOVER"
                                    else -> str
                                }
                            }
                            paymentRequest.paymentParams.siParams = siParam
                        }

                        // Always cleared on the saved-card path, whatever value was there before.
                        paymentRequest.paymentParams.cardBin = null

                        // The network token is copied only when it is non-empty.
                        if (optionParam.networkToken.isNotEmpty()) {
                            paymentRequest.paymentParams.networkToken = optionParam.networkToken
                        }
                        // Although the type is CARD, saved cards are finished by
                        // buildWalletParams, not buildCardParams.
                        return paymentRequest.buildWalletParams(optionParam)
                    }

                    else -> return paymentRequest.buildCardParams(optionParam as CardOption, hash)
                }
            }

            PaymentType.UPI -> {
                // UPI works like the wallet branch: it needs a String bankCode in a HashMap
                // otherParams, and without one it falls through to null.
                val upiOption = paymentRequest.paymentOption as UPIOption
                val upiCommand = paramMap[paymentRequest.paymentCommand]
                val upiOtherParams = upiOption.otherParams
                val bankCode = CheckoutUtils.extractValue(
                    "bankCode",
                    if (upiOtherParams is HashMap<*, *>) {
                        upiOtherParams
                    } else {
                        null
                    },
                ) as String?

                if (bankCode != null) {
                    paymentRequest.paymentParams.bankCode = bankCode
                    paymentRequest.paymentParams.hash = upiCommand
                    // With bank code "TEZOMNI" no VPA is set; with any other code the option's vpa
                    // is copied.
                    if (bankCode != "TEZOMNI") {
                        paymentRequest.paymentParams.vpa = upiOption.vpa
                    }

                    val payUSIParams = paymentRequest.layer.payUPaymentParams.payUSIParams
                    if (payUSIParams != null) {
                        // UPI SI parameters are built straight from payUSIParams, with none of the
                        // card type or category fields that the saved-card branch adds.
                        paymentRequest.paymentParams.siParams =
                            PaymentParamsRequest.buildSiParams(payUSIParams)
                    }
                    return paymentRequest.buildWalletParams(upiOption)
                }
            }

            PaymentType.EMI -> {
                // The EMI path continues only when otherParams is a HashMap whose bankCode entry
                // is a String; any other shape leaves the when, and the method returns null.
                val emiOption = paymentRequest.paymentOption
                @Suppress("UNCHECKED_CAST")
                val optionOtherParams = emiOption?.otherParams as? HashMap<String, Any?>

                if (optionOtherParams != null && optionOtherParams.containsKey("bankCode")) {
                    val keyOtherParams = optionOtherParams["bankCode"]

                    if (keyOtherParams is String) {
                        // LAZYPAY is matched without regard to case, so "lazypay" also matches,
                        // while the bank code is stored with its original case; this path skips
                        // the EMIOption cast and uses buildWalletParams.
                        if (optionOtherParams["bankCode"].toString()
                                .equals("LAZYPAY", ignoreCase = true)
                        ) {
                            paymentRequest.paymentParams.bankCode =
                                optionOtherParams["bankCode"] as? String
                            paymentRequest.paymentParams.hash = hash
                            return paymentRequest.buildWalletParams(paymentRequest.paymentOption)
                        }

                        // Every other bank code needs the option to be an EMIOption; any other
                        // type makes this cast throw.
                        val emiOptionParam = paymentRequest.paymentOption as EMIOption
                        @Suppress("UNCHECKED_CAST")
                        val emiOtherParams = emiOptionParam.otherParams as? HashMap<String, Any?>
                        if (emiOtherParams != null && emiOtherParams.containsKey("bankCode")) {
                            if (emiOtherParams["bankCode"] is String) {
                                paymentRequest.paymentParams.bankCode =
                                    emiOtherParams["bankCode"] as? String
                                // The bank code is also written onto the EMIOption, so
                                // buildCardParams sees the same code on the option as on
                                // paymentParams.
                                emiOptionParam.bankCode = paymentRequest.paymentParams.bankCode
                                return (paymentRequest as PaymentParamsRequest).buildCardParams(
                                    emiOptionParam,
                                    hash,
                                )
                            }
                        }
                    }
                }
            }

            PaymentType.SODEXO -> {
                // bankCode is read the same way as for wallets, but a null code does not stop this
                // branch, which always returns.
                val sodexoCardOption = paymentRequest.paymentOption as SodexoCardOption
                val sodexoOtherParams = sodexoCardOption.otherParams
                val bankCode = CheckoutUtils.extractValue(
                    "bankCode",
                    if (sodexoOtherParams is HashMap<*, *>) {
                        sodexoOtherParams
                    } else {
                        null
                    },
                ) as String?

                if (sodexoCardOption.isNewCard) {
                    // For a new card, the card details and a save flag (1 when shouldSaveCard,
                    // else 0) are copied; a saved card skips these fields.
                    paymentRequest.paymentParams.saveSodexoCard =
                        if (sodexoCardOption.shouldSaveCard) 1 else 0
                    paymentRequest.paymentParams.cardNumber = sodexoCardOption.cardNumber
                    paymentRequest.paymentParams.expiryMonth = sodexoCardOption.expiryMonth
                    paymentRequest.paymentParams.expiryYear = sodexoCardOption.expiryYear
                    paymentRequest.paymentParams.cvv = sodexoCardOption.cvv
                    paymentRequest.paymentParams.cardName = sodexoCardOption.nameOnCard
                    paymentRequest.paymentParams.hash = hash
                }
                // Set even when null, unlike the wallet and UPI branches, which return null
                // without a bank code.
                paymentRequest.paymentParams.bankCode = bankCode
                paymentRequest.paymentParams.hash = hash

                if (sodexoCardOption.isNewCard) {
                    // A new card gets an empty source id.
                    paymentRequest.paymentParams.sodexoSourceId = ""
                }
                return paymentRequest.buildWalletParams(sodexoCardOption)
            }

            PaymentType.CLOSED_LOOP_WALLET -> {
                // The closed-loop wallet uses the same SodexoCardOption type but sends walletUrn
                // and loadAmount instead of card details; it always returns, even with a null bank
                // code.
                val sodexoCardOption = paymentRequest.paymentOption as SodexoCardOption
                val sodexoOtherParams = sodexoCardOption.otherParams
                val bankCode = CheckoutUtils.extractValue(
                    "bankCode",
                    if (sodexoOtherParams is HashMap<*, *>) {
                        sodexoOtherParams
                    } else {
                        null
                    },
                ) as String?
                paymentRequest.paymentParams.bankCode = bankCode
                paymentRequest.paymentParams.hash = hash
                paymentRequest.paymentParams.walletUrn = sodexoCardOption.walletUrn
                paymentRequest.paymentParams.loadAmount = sodexoCardOption.loadAmount
                return paymentRequest.buildWalletParams(sodexoCardOption)
            }

            PaymentType.GOOGLEPAY -> {
                // Google Pay needs a non-null option and a String bank code; when either is
                // missing the method returns null.
                paymentRequest.paymentOption?.let { option ->
                    val googlePayOtherParams = option.otherParams
                    val bankCode = CheckoutUtils.extractValue(
                        "bankCode",
                        if (googlePayOtherParams is HashMap<*, *>) {
                            googlePayOtherParams
                        } else {
                            null
                        },
                    ) as String?

                    if (bankCode != null) {
                        paymentRequest.paymentParams.bankCode = bankCode
                        paymentRequest.paymentParams.hash = hash
                        // As in the wallet branch, the phone is replaced only when the option has
                        // a non-empty number.
                        if (option.phoneNumber.isNotEmpty()) {
                            paymentRequest.paymentParams.phone = option.phoneNumber
                        }
                        return paymentRequest.buildWalletParams(option)
                    }
                }
            }

            PaymentType.OLA_MONEY -> {
                val option = paymentRequest.paymentOption
                if (option != null) {
                    // loadAmount is null when the option is not an OlwPaymentOption; a null option
                    // skips the branch, and the method returns null.
                    paymentRequest.paymentParams.loadAmount =
                        (option as? OlwPaymentOption)?.loadAmount
                    return paymentRequest.buildOptionParams(option, hash)
                }
            }

            else -> {
                // Every type not listed above is handled as a card; the cast throws if the option
                // is not a CardOption.
                val cardOption = paymentRequest.paymentOption as CardOption
                return (paymentRequest as PaymentParamsRequest).buildCardParams(cardOption, hash)
            }
        }
        // Reached only from branches that did not return, for example a wallet, UPI, EMI or Google
        // Pay option without a usable bank code.
        return null
    }
}
