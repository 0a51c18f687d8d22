package com.payu.checkoutpro.reConverter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.utils.CheckoutUtils
import com.payu.checkoutpro.utils.SdkConfigHolder
import com.payu.india.Model.QuickPay.d
import java.util.HashMap

internal object UpiOptionConverter {

    fun buildUpiOptions(context: Context, upiDetails: d): ArrayList<PaymentOption> {
        val upiOption = UPIOption()
        val upiOptions = ArrayList<PaymentOption>()
        val type = PaymentType.UPI
        var availableUpiApps: ArrayList<PaymentOption?>? = null

        // The looked-up value only gates the work below; none of its own fields are copied.
        val availableUpiIntentApps = SdkConfigHolder.optionsByType[type] as HashMap<*, *>?
        val upiIntentApp = availableUpiIntentApps?.get(upiDetails.z()) as? UPIOption

        upiIntentApp?.let {
            val name = upiDetails.C()?.split("-")
            // The name is kept only when C() splits on "-" into at least two parts, e.g.
            // "GooglePay-Saved" gives "GPay"; otherwise bankName stays null.
            if (name?.isNotEmpty() == true && name.size > 1) {
                upiOption.bankName =
                    if (name[0] == "GooglePay") "GPay" else name[0]
            }
            upiOption.otherParams = CheckoutUtils.buildOtherParams("upi", upiDetails.z())
            // Extra keys are added only when otherParams is a HashMap; upiAppName maps "GPay" to
            // "GooglePay" and "GooglePay" to "google_pay".
            if (upiOption.otherParams is HashMap<*, *>) {
                (upiOption.otherParams as HashMap<String, Any>)["isL1Option"] = true
                (upiOption.otherParams as HashMap<String, Any?>)["upiAppName"] =
                    upiOption.bankName?.let {
                        when (it) {
                            "GooglePay" -> "google_pay"
                            "GPay" -> "GooglePay"
                            else -> it
                        }
                    }
            }
            upiOption.apply {
                isBankDown = upiDetails.F()
                vpa = upiDetails.B()
                // bankCode uses the same mapping, while bankName keeps "GPay" until after the
                // installed-app match.
                this.bankCode =
                    when (bankName) {
                        "GooglePay" -> "google_pay"
                        "GPay" -> "GooglePay"
                        else -> bankName
                    }
                phoneNumber = upiDetails.D()
            }
            if (upiDetails.z() == "INTENT") {
                upiOption.paymentType = PaymentType.UPI_INTENT
                OptionChargeUpdater.updateCharges(upiOption, PaymentType.UPI_INTENT)
                // Collect the installed apps that can handle a UPI payment link
                val applicationContext = context.applicationContext
                // Without an application context no apps are listed, which leads to the empty-list
                // return below.
                availableUpiApps = if (applicationContext == null) {
                    null
                } else {
                    val installedApps = ArrayList<PaymentOption?>()
                    val intent = Intent()
                    intent.data = Uri.parse("upi://pay?")
                    for (info in applicationContext.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        // A package that can't be resolved is skipped, so it is never offered as a
                        // match.
                        try {
                            val packageInfo = applicationContext.packageManager
                                .getPackageInfo(info.activityInfo.packageName, 0)
                            applicationContext.packageManager.getApplicationIcon(packageInfo.applicationInfo)
                            val applicationLabel = applicationContext.packageManager
                                .getApplicationLabel(packageInfo.applicationInfo) as String
                            val installedApp = UPIOption()
                            installedApp.bankName = applicationLabel
                            installedApp.packageName = packageInfo.packageName
                            installedApps.add(installedApp)
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                    installedApps
                }
                // Labels are compared ignoring case, e.g. an installed app labelled "gpay" matches
                // bankName "GPay"; with no match or no package name the method returns the
                // still-empty list.
                availableUpiApps?.find { app ->
                    app?.let { available ->
                        available.bankName?.uppercase() == upiOption.bankName?.uppercase()
                    } ?: false
                }?.let { matchedApp ->
                    upiOption.packageName = (matchedApp as? UPIOption)?.packageName ?: return upiOptions
                } ?: return upiOptions
                if (upiOption.bankName == "GPay") {
                    // Only after matching is "GPay" renamed to "GooglePay", because the match
                    // above ran on the short name.
                    upiOption.bankName =
                        when (upiOption.bankName) {
                            "GooglePay" -> "google_pay"
                            "GPay" -> "GooglePay"
                            else -> upiOption.bankName
                        }
                }
                upiOptions.add(upiOption)
            } else {
                // Non-intent entries skip the installed-app check and are always added with plain
                // UPI charges.
                upiOption.paymentType = type
                OptionChargeUpdater.updateCharges(upiOption, type)
                upiOptions.add(upiOption)
            }
        }

        return upiOptions
    }
}
