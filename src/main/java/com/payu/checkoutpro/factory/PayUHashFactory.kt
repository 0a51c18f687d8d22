/*
 * Builds the strings that hash commands need, selected by a command name, and returns them in a
 * map under hashString and hashName, plus postSalt for payment hashes. buildHashForCommand is the
 * entry point. Payment-source commands lay out key, transaction id, amount, product info, first
 * name, email, five udfs and six empty slots. They then append segments from
 * buildBeneficiaryString, buildSiParamsString and the wealth product list through buildWealthHash,
 * and finish with putPostSalt. Other commands pick a single value and wrap it as
 * key|command|value|.
 */
package com.payu.checkoutpro.factory

import com.payu.base.models.NBOptions
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentOption
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.f

/**
 * paymentOption only feeds the beneficiary segment, and paymentParamHelper only supplies
 * userToken, offerKey and SKU details to the wealth product segment; both may be null.
 */
class PayUHashFactory(val paymentParams: PayUPaymentParams, val paymentParamHelper: PaymentParams?, val paymentOption: PaymentOption?) {

    var pendingHash: String? = null

    /**
     * With no helper or option, the beneficiary segment is just "|" and the wealth token fields
     * come out empty.
     */
    constructor(payUPaymentParams: PayUPaymentParams): this(payUPaymentParams, null, null)

    /**
     * Returns an empty map for an unknown command or when a required input is missing.
     * Payment-source branches return a finished map early; the rest only set hashString and fall
     * through to the shared wrapping at the end. For example, verify_payment with key "K" and
     * transaction id "T1" yields "K|verify_payment|T1|".
     */
    fun buildHashForCommand(hashName: String): HashMap<String, String?> {
        var hashString: String? = null
        val hashMap = HashMap<String, String?>()

        when (hashName) {
            "payment_source" -> {
                // A null additionalParams returns an empty map, so no postSalt entry is produced
                // either.
                val params = paymentParams.additionalParams ?: return HashMap()
                val udf1 = params["udf1"] as? String
                val udf2 = params["udf2"] as? String
                val udf3 = params["udf3"] as? String
                val udf4 = params["udf4"] as? String
                val udf5 = params["udf5"] as? String
                // String concatenation turns a missing udf into the literal text "null". The six
                // pipes after udf5 leave six empty fields before any further segment.
                hashString = paymentParams.key + "|" +
                        paymentParams.transactionId + "|" +
                        paymentParams.amount + "|" +
                        paymentParams.productInfo + "|" +
                        paymentParams.firstName + "|" +
                        paymentParams.email + "|" +
                        udf1 + "|" +
                        udf2 + "|" +
                        udf3 + "|" +
                        udf4 + "|" +
                        udf5 + "||||||"
                hashMap["hashString"] = hashString
                hashMap["hashName"] = hashName
                putPostSalt(hashMap)
                return hashMap
            }
            "si_payment_source" -> {
                // This branch and wealth_tech_payment_source run the same steps; buildWealthHash
                // decides the layout from whether wealth products are present.
                val params = paymentParams.additionalParams ?: return HashMap()
                val siParams = paymentParams.payUSIParams
                val udfValues = extractUdfs(params)
                // enach_amount replaces the payment amount only when it is non-empty and the SI is
                // absent or not pre-auth. For example, enach_amount "1.00" with no SI params gives
                // "1.00", while a pre-auth SI falls back to paymentParams.amount.
                val amount = (params["enach_amount"] as? String).takeIf {
                    !it.isNullOrEmpty() && (siParams == null || !siParams.isPreAuthTxn)
                } ?: paymentParams.amount

                return buildWealthHash(hashName, udfValues, amount, siParams)
            }
            "tpv_payment_source" -> {
                val params = paymentParams.additionalParams ?: return HashMap()
                val udf1 = params["udf1"] as? String
                val udf2 = params["udf2"] as? String
                val udf3 = params["udf3"] as? String
                val udf4 = params["udf4"] as? String
                val udf5 = params["udf5"] as? String
                // Same layout as payment_source with the beneficiary segment appended; that
                // segment ends in "|" even when it has no details.
                hashString = paymentParams.key + "|" +
                        paymentParams.transactionId + "|" +
                        paymentParams.amount + "|" +
                        paymentParams.productInfo + "|" +
                        paymentParams.firstName + "|" +
                        paymentParams.email + "|" +
                        udf1 + "|" +
                        udf2 + "|" +
                        udf3 + "|" +
                        udf4 + "|" +
                        udf5 + "||||||" +
                        buildBeneficiaryString()
                hashMap["hashString"] = hashString
                hashMap["hashName"] = hashName
                hashMap["hashName"] = hashName
                putPostSalt(hashMap)
                return hashMap
            }
            "wealth_tech_payment_source" -> {
                val params = paymentParams.additionalParams ?: return HashMap()
                val siParams = paymentParams.payUSIParams
                val udfValues = extractUdfs(params)
                val amount = (params["enach_amount"] as? String).takeIf {
                    !it.isNullOrEmpty() && (siParams == null || !siParams.isPreAuthTxn)
                } ?: paymentParams.amount

                return buildWealthHash(hashName, udfValues, amount, siParams)
            }
            "lookup_api_hash" -> {
                // The lookup hash uses lookup_post_data as it stands, without the key|name|value|
                // wrapping and without postSalt.
                val params = paymentParams.additionalParams
                if (params.isNullOrEmpty()) {
                    return HashMap()
                }
                // Expects lookup_post_data to be present as a String whenever additionalParams is
                // non-empty.
                hashString = params["lookup_post_data"] as String
                hashMap["hashString"] = hashString
                hashMap["hashName"] = hashName
                return hashMap
            }
            "validateVPA" -> {
                // When additionalParams is null or empty, hashString stays null and the returned
                // map is empty.
                val params = paymentParams.additionalParams
                if (!params.isNullOrEmpty()) {
                    hashString = params["validateVPA"] as String
                }
            }
            "get_eligible_payment_options" -> {
                val params = paymentParams.additionalParams
                if (!params.isNullOrEmpty()) {
                    hashString = params["get_eligible_payment_options"] as String
                }
            }
            "check_isDomestic" -> {
                val params = paymentParams.additionalParams
                if (!params.isNullOrEmpty()) {
                    hashString = params["card_bin"] as String
                }
            }
            "get_checkout_details" -> {
                val params = paymentParams.additionalParams
                if (!params.isNullOrEmpty()) {
                    // check_eligibility_var1 wins over get_checkout_details_var1; if both are
                    // empty, the empty map is returned.
                    val eligibilityValue = params["check_eligibility_var1"] as? String
                    val checkoutDetailsValue = params["get_checkout_details_var1"] as? String
                    hashString = when {
                        !eligibilityValue.isNullOrEmpty() -> eligibilityValue
                        !checkoutDetailsValue.isNullOrEmpty() -> checkoutDetailsValue
                        else -> return hashMap
                    }
                }
            }
            "check_offer_details" -> {
                val params = paymentParams.additionalParams
                if (!params.isNullOrEmpty()) {
                    hashString = params["offerKeys"] as String
                }
            }
            "payment_related_details_for_mobile_sdk",
            "delete_payment_instrument" -> {
                // Both commands fall back to "default" when userCredential is null or empty.
                hashString = paymentParams.userCredential
                if (hashString.isNullOrEmpty()) {
                    hashString = "default"
                }
            }
            "get_sdk_configuration" -> {
                // The SDK configuration hash always uses the fixed value "GET".
                hashString = "GET"
            }
            "verify_payment" -> {
                hashString = paymentParams.transactionId
            }
            "getEmiAmountAccordingToInterest" -> {
                hashString = paymentParams.amount
            }
            "check_balance" -> {
                val params = paymentParams.additionalParams
                if (!params.isNullOrEmpty()) {
                    hashString = params["check_balance_var1"] as String
                }
            }
            "getBinInfo" -> {
                val params = paymentParams.additionalParams
                if (!params.isNullOrEmpty()) {
                    hashString = params["var1"] as String
                }
            }
            "vas_for_mobile_sdk",
            "eligibleBinsForEMI" -> {
                hashString = "default"
            }
        }
        // Wraps the chosen value as key|command|value| with no postSalt. For example,
        // check_isDomestic with key "K" and card_bin "512345" gives "K|check_isDomestic|512345|".
        if (hashString != null) {
            hashMap["hashString"] = paymentParams.key + "|" + hashName + "|" + hashString + "|"
            hashMap["hashName"] = hashName
        }
        return hashMap
    }

    /**
     * udfValues must hold at least five entries; extractUdfs supplies exactly five. Without wealth
     * products the string is the base fields plus the SI segment. With wealth products it is the
     * base fields plus the beneficiary, SI and product segments. postSalt is added in both cases.
     */
    fun buildWealthHash(
        hashName: String,
        udfValues: List<String?>,
        amount: String?,
        params: PayUSIParams?
    ): HashMap<String, String?> {
        val hashMap = HashMap<String, String?>()
        val udf1 = udfValues[0]
        val udf2 = udfValues[1]
        val udf3 = udfValues[2]
        val udf4 = udfValues[3]
        val udf5 = udfValues[4]

        // A null or empty product list selects the plain SI layout.
        val isWealth = !paymentParams.payUWealthProducts.isNullOrEmpty()

        val hashString = if (!isWealth) {
            paymentParams.key + "|" +
                    paymentParams.transactionId + "|" +
                    amount + "|" +
                    paymentParams.productInfo + "|" +
                    paymentParams.firstName + "|" +
                    paymentParams.email + "|" +
                    udf1 + "|" +
                    udf2 + "|" +
                    udf3 + "|" +
                    udf4 + "|" +
                    udf5 + "||||||" +
                    buildSiParamsString(params)
        } else {
            // Writes the product list as a JSON-style array by hand; values are inserted as they
            // are, and a null field appears as the text null.
            val productDetailObject = StringBuilder("[")
            paymentParams.payUWealthProducts?.forEachIndexed { index, product ->
                productDetailObject.append("{")
                productDetailObject.append("\"type\":\"").append(product.type).append("\",")
                // plan, folio, option and scheme appear only when non-blank; type, amount, receipt
                // and the mf_ fields are always written.
                if (!product.plan.isNullOrBlank()) {
                    productDetailObject.append("\"plan\":\"").append(product.plan).append("\",")
                }
                if (!product.folio.isNullOrBlank()) {
                    productDetailObject.append("\"folio\":\"").append(product.folio).append("\",")
                }
                productDetailObject.append("\"amount\":\"").append(product.amount).append("\",")
                if (!product.option.isNullOrBlank()) {
                    productDetailObject.append("\"option\":\"").append(product.option).append("\",")
                }
                if (!product.scheme.isNullOrBlank()) {
                    productDetailObject.append("\"scheme\":\"").append(product.scheme).append("\",")
                }
                productDetailObject.append("\"receipt\":\"").append(product.receipt).append("\",")
                productDetailObject.append("\"mf_member_id\":\"").append(product.mfMemberID).append("\",")
                productDetailObject.append("\"mf_user_id\":\"").append(product.mfUserID).append("\",")
                productDetailObject.append("\"mf_partner\":\"").append(product.mfPartner).append("\",")
                productDetailObject.append("\"mf_investment_type\":\"").append(product.mfInvestmentType).append("\",")
                // mf_amc_code is gated on folio being non-blank, not on its own value.
                if (!product.folio.isNullOrBlank()) {
                    productDetailObject.append("\"mf_amc_code\":\"").append(product.mfAmcCode).append("\"")
                }
                productDetailObject.append("}")
                // A comma separates objects, and none follows the last one. Two products give
                // [{...},{...}].
                if (index != paymentParams.payUWealthProducts?.size!! - 1) {
                    productDetailObject.append(",")
                }
            }
            productDetailObject.append("]").toString()
            val productDetailArray = if (productDetailObject.isNullOrBlank()) {
                "|"
            } else {
                // Each helper value becomes "" when the helper is null or the value is blank. With
                // no helper and one product, the segment is "||||[{...}]|".
                val userToken = if (!paymentParamHelper?.userToken.isNullOrBlank()) paymentParamHelper?.userToken else ""
                val offerKey = if (!paymentParamHelper?.offerKey.isNullOrBlank()) paymentParamHelper?.offerKey else ""
                val skuDetail = if (!paymentParamHelper?.skuCartDetails.isNullOrBlank()) paymentParamHelper?.skuCartDetails else ""
                "$userToken|$offerKey||$skuDetail|$productDetailObject|"
            }
            // Segment order matters: base fields, then beneficiary, then SI, then products, each
            // ending in its own pipe.
            paymentParams.key + "|" +
                    paymentParams.transactionId + "|" +
                    amount + "|" +
                    paymentParams.productInfo + "|" +
                    paymentParams.firstName + "|" +
                    paymentParams.email + "|" +
                    udf1 + "|" +
                    udf2 + "|" +
                    udf3 + "|" +
                    udf4 + "|" +
                    udf5 + "||||||" +
                    buildBeneficiaryString() +
                    buildSiParamsString(params) +
                    productDetailArray
        }
        // putPostSalt must run after hashString is set so that every payment-source map carries a
        // postSalt key.
        hashMap["hashString"] = hashString
        hashMap["hashName"] = hashName
        putPostSalt(hashMap)
        return hashMap
    }

    /**
     * A null SI returns "|" so the slot is still present. A pre-auth SI writes only the two dates.
     * Other SIs add billing amount, currency, cycle and interval, then remarks if non-empty, then
     * the UPI fields when requested. The result ends with "}|", plus "1|" for a free trial.
     */
    fun buildSiParamsString(siParams: PayUSIParams?): String {
        if (siParams == null) return "|"
        val siParamsJson = StringBuilder()
        siParamsJson.append("{")
        siParamsJson.append(
            f.appendKeyValueToStingBuilder(
                "paymentStartDate",
                siParams.paymentStartDate
            )
        )
        siParamsJson.append(
            f.appendKeyValueToStingBuilder(
                "paymentEndDate",
                siParams.paymentEndDate
            )
        )
        // Pre-auth transactions carry only the payment dates.
        if (siParams.isPreAuthTxn) {
            // Removes the last character written by the previous append before closing the object.
            siParamsJson.deleteCharAt(siParamsJson.length - 1)
            siParamsJson.append("}")
            siParamsJson.append("|")
        } else {
            siParamsJson.append(
                f.appendKeyValueToStingBuilder(
                    "billingAmount",
                    siParams.billingAmount
                )
            )
            siParamsJson.append(
                f.appendKeyValueToStingBuilder(
                    "billingCurrency",
                    siParams.billingCurrency
                )
            )
            siParamsJson.append(
                f.appendKeyValueToStingBuilder(
                    "billingCycle",
                    siParams.billingCycle
                )
            )
            siParamsJson.append(
                f.appendKeyValueToStingBuilder(
                    "billingInterval",
                    siParams.billingInterval
                )
            )
            if (!siParams.remarks.isNullOrEmpty()) {
                siParamsJson.append(f.appendKeyValueToStingBuilder("remarks", siParams.remarks))
            }
            // Only a Boolean true under isUPISI counts; a String "true" does not match the check
            // below.
            val isUPISISourcePayment =
                paymentParams.additionalParams?.get("isUPISI")
            if (isUPISISourcePayment != null && isUPISISourcePayment == true) {
                // billingLimit and billingRule are included only when their name is non-empty, and
                // billingDate only when it is non-empty.
                if (!siParams.billingLimit?.name.isNullOrEmpty()) {
                    siParamsJson.append(
                        f.appendKeyValueToStingBuilder(
                            "billingLimit",
                            siParams.billingLimit
                        )
                    )
                }
                if (!siParams.billingRule?.name.isNullOrEmpty()) {
                    siParamsJson.append(
                        f.appendKeyValueToStingBuilder(
                            "billingRule",
                            siParams.billingRule
                        )
                    )
                }
                if (!siParams.billingDate.isNullOrEmpty()) {
                    siParamsJson.append(
                        f.appendKeyValueToStingBuilder(
                            "billingDate",
                            siParams.billingDate
                        )
                    )
                }
            }
            // The same removal of the last character as in the pre-auth branch, done after all
            // optional fields.
            siParamsJson.deleteCharAt(siParamsJson.length - 1)
            siParamsJson.append("}")
            siParamsJson.append("|")
            // In this branch isPreAuthTxn is already false, so isFreeTrial alone decides whether
            // the extra "1|" field is added.
            if (siParams.isFreeTrial && !siParams.isPreAuthTxn) siParamsJson.append("1|")
        }
        return siParamsJson.toString()
    }

    /**
     * An account number and IFSC set on the payment option take precedence over NBOptions
     * beneficiary details. When neither is available, the result is just "|". For example, account
     * "123" and IFSC "A1" give {"beneficiaryAccountNumber":"123","ifscCode":"A1"}|.
     */
    fun buildBeneficiaryString(): StringBuilder {
        val beneficiaryString = StringBuilder()

        val beneficiaryDetail = (paymentOption as? NBOptions)?.beneficiaryDetails

        if (paymentOption?.accountNumber.isNullOrBlank().not() && paymentOption?.ifscCode.isNullOrBlank().not()) {
            beneficiaryString.append("{\"beneficiaryAccountNumber\":\"").append(paymentOption?.accountNumber).append("\",")
                .append("\"ifscCode\":\"").append(paymentOption?.ifscCode).append("\"}")
        } else if (beneficiaryDetail != null) {
            // Every beneficiary field is written, and a missing value or verificationMode appears
            // as the text null.
            beneficiaryString.append("{\"beneficiaryName\":\"").append(beneficiaryDetail.beneficiaryName).append("\",")
                .append("\"beneficiaryAccountNumber\":\"").append(beneficiaryDetail.beneficiaryAccountNumber).append("\",")
                .append("\"ifscCode\":\"").append(beneficiaryDetail.beneficiaryIfsc).append("\",")
                .append("\"beneficiaryAccountType\":\"").append(beneficiaryDetail.beneficiaryAccountType).append("\",")
                .append("\"verificationMode\":\"").append(beneficiaryDetail.verificationMode?.name).append("\"}")
        }
        return beneficiaryString.append("|")
    }

    /**
     * Joins additionalCharges, splitPaymentDetails and percentageAdditionalCharges in that order,
     * each prefixed with "|", and skips blank ones. postSalt is always set, to "" when nothing
     * applies. For example, charges "10" and percentage "2" give "|10|2".
     */
    fun putPostSalt(hashMap: HashMap<String, String?>) {
        var postSalt = ""
        val additionalCharges: String? = paymentParams.additionalCharges?.takeIf {it.isNotBlank()}
        if(additionalCharges != null) {
            postSalt += "|$additionalCharges"
        }
        val splitPaymentDetails: String? = paymentParams.splitPaymentDetails?.takeIf {it.isNotBlank()}
        if(splitPaymentDetails != null) {
            postSalt += "|$splitPaymentDetails"
        }
        val percentageAdditionalCharges: String? = paymentParams.percentageAdditionalCharges?.takeIf {it.isNotBlank()}
        if(percentageAdditionalCharges != null) {
            postSalt += "|$percentageAdditionalCharges"
        }

        if(postSalt.isNotEmpty()) {
            hashMap["postSalt"] = postSalt
        } else {
            hashMap["postSalt"] = ""
        }
    }
    companion object {
        /**
         * Always returns five entries in udf1 to udf5 order; a missing or non-String value becomes
         * null.
         */
        fun extractUdfs(parameterHashMap: HashMap<String, Any?>): List<String?> {
            val udf1 = parameterHashMap["udf1"] as? String
            val udf2 = parameterHashMap["udf2"] as? String
            val udf3 = parameterHashMap["udf3"] as? String
            val udf4 = parameterHashMap["udf4"] as? String
            val udf5 = parameterHashMap["udf5"] as? String
            return listOf(udf1, udf2, udf3, udf4, udf5)
        }
    }
}
