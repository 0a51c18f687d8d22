/*
 * Handles a tap on a payment-mode tile in the payment option fragment. It first checks
 * connectivity and logs the tap, then branches on the mode's type. UPI, wallet, net banking and
 * BNPL each open a phone/UPI bottom sheet set up for that type. Cards load a card options
 * fragment, and any other type, including null, gives the view model a fresh OTP parser and
 * unlocks saved options. Each sheet's proceed listener goes to a private handler that hides the
 * keyboard, pushes a payment model to the API layer and logs a proceed event.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.payu.base.models.BnplOption
import com.payu.base.models.BottomSheetType
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.otpparser.OtpParser
import com.payu.ui.DrawableIds
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.customViews.PhoneUpiBottomSheet

class PaymentModeTileClickHandler(val fragment: PaymentOptionFragment) :
    (View, PaymentMode, Int) -> Unit {
    override fun invoke(v: View, paymentMode: PaymentMode, pos: Int) {
        // A detached fragment has no activity, so the tap is silently ignored.
        val activity = fragment.activity ?: return
        // Without a network connection, only the error is shown: nothing is logged and no sheet
        // opens.
        if (!ViewUtils.isInternetAvailable(activity)) {
            ViewUtils.showNetworkError(activity)
            return
        }
        val sheet = PhoneUpiBottomSheet(fragment.childFragmentManager, fragment.bottomSheetTag)
        sheet.title = paymentMode.name
        sheet.bottomSheetType = BottomSheetType.L1_BOTTOM_SHEET
        sheet.bottomSheetListener = fragment

        val paymentType = paymentMode.type
        if (paymentType != null) {
            // Each analytics call is made only when the payment type maps to a CTA name.
            val ctaName = AnalyticsUtils.getCTANameValueForPaymentType(paymentType)
            if (ctaName != null) {
                AnalyticsUtils.logTilesData(
                    fragment.requireContext(), ctaName, "Tiles View Clicked", fragment.tileSource, pos
                )
            }
            val kibanaCtaName = AnalyticsUtils.getCTANameValueForPaymentType(paymentType)
            if (kibanaCtaName != null) {
                AnalyticsUtils.logTilesDataForKibana(
                    fragment.requireContext(), kibanaCtaName, "Tiles View Clicked", pos, fragment.tileSource
                )
            }
        } else {
            // A tile with a null type is logged under a fixed "Unlock Saved Options" label, which
            // matches the else branch below where a null type lands.
            AnalyticsUtils.logTilesData(
                fragment.requireContext(), "Unlock Saved Options", "Tiles View Clicked", fragment.tileSource, pos
            )
            AnalyticsUtils.logTilesDataForKibana(
                fragment.requireContext(), "Unlock Saved Options", "Tiles View Clicked", pos, fragment.tileSource
            )
        }

        when (paymentMode.type) {
            PaymentType.UPI -> {
                // The first option detail must be a UPIOption; a null or empty list, or another
                // type, throws at the cast below.
                val option = paymentMode.optionDetail?.get(0)
                val drawable = fragment.context?.resources?.let {
                    ResourcesCompat.getDrawable(it, DrawableIds.powered_by_upi, null)
                }
                val upiOption = paymentMode.optionDetail?.get(0) as UPIOption
                // The sheet starts with empty input, no error and proceed disabled, so the user
                // must verify a VPA through UpiVerifyAction before proceeding.
                sheet.inputText = ""
                sheet.errorText = null
                sheet.isProceedEnabled.value = false
                sheet.isInputValid = true
                sheet.hintText = fragment.context?.getString(StringIds.payu_enter_vpa_id)
                sheet.verifyListener = UpiVerifyAction(fragment, upiOption)
                sheet.proceedClickListener = View.OnClickListener { onUpiProceedClicked(upiOption, pos) }
                sheet.brandingDrawable = drawable
                sheet.paymentOption = option
                sheet.paymentOptionListener = fragment
                sheet.build(true).show()
            }
            // Wallet and net banking share one sheet with an image and sub text, but no input or
            // verify step; unlike UPI, the option here may be null.
            PaymentType.WALLET, PaymentType.NB -> {
                val option = paymentMode.optionDetail?.get(0)
                sheet.subText = paymentMode.l1OptionSubText
                sheet.imageUrl = option?.imageURL
                sheet.proceedClickListener = View.OnClickListener { onProceedClicked(option, paymentMode, pos) }
                sheet.paymentOption = option
                sheet.paymentOptionListener = fragment
                sheet.build(true).show()
            }
            PaymentType.BNPL -> {
                val bnplOption = paymentMode.optionDetail?.get(0) as BnplOption
                // The phone number from the user profile is preferred, and the view model's
                // phoneNumber field is the fallback.
                val phoneNumber = fragment.viewModel?.getUserPhoneNumber() ?: fragment.viewModel?.phoneNumber
                // With no phone number or no image URL, the sheet is still shown, but without
                // prefill, a verify listener or a proceed listener.
                if (phoneNumber != null) {
                    val imageUrl = bnplOption.imageURL
                    if (imageUrl != null) {
                        val eligible = bnplOption.isEligible == true
                        sheet.prefillText = phoneNumber
                        sheet.isPrefilled = true
                        // Proceed starts enabled only when the option is already known to be
                        // eligible; a null isEligible counts as not eligible.
                        sheet.isProceedEnabled.value = eligible
                        sheet.isInputValid = bnplOption.isEligible == true
                        sheet.imageUrl = imageUrl
                        sheet.verifyListener = BnplVerifyAction(fragment, bnplOption)
                        sheet.proceedClickListener = View.OnClickListener { onBnplProceedClicked(paymentMode, pos) }
                    }
                }
                sheet.paymentOption = bnplOption
                sheet.paymentOptionListener = fragment
                sheet.bottomSheetListener = fragment
                sheet.build(true).show()
            }
            PaymentType.CARD -> {
                // Cards open no sheet; instead a CardOptionsFragment is loaded, tagged as started
                // from "Cards".
                val cardsFragment = CardOptionsFragment()
                val bundle = Bundle()
                bundle.putSerializable("initiated_from", "Cards")
                cardsFragment.arguments = bundle
                fragment.viewModel?.loadFragment(cardsFragment, null, null)
            }
            else -> {
                fragment.viewModel?.let { viewModel ->
                    val fragmentActivity = fragment.requireActivity()
                    // Release the previous OTP parser before handing the current one to the view model
                    if (OtpParser.getInstance(fragmentActivity) != null) {
                        OtpParser.getInstance(fragmentActivity)?.lifeCycleOnDestroy()
                    }
                    // Whatever getInstance returns after the old instance is destroyed is stored
                    // on the view model; this whole block is skipped when the view model is null.
                    viewModel.otpParser = OtpParser.getInstance(fragmentActivity)
                }
                fragment.viewModel?.unlockSavedOptions()
            }
        }
    }

    /**
     * The BNPL proceed handler clears the shared option's category before building the payment
     * model. The payment state is pushed only when both the option and the model are non-null, but
     * analytics are logged either way.
     */
    private fun onBnplProceedClicked(paymentMode: PaymentMode, position: Int) {
        ViewUtils.hideSoftKeyboard(fragment.requireActivity())
        val option = paymentMode.optionDetail?.get(0)
        option?.category = null
        if (option != null) {
            val paymentModel = Utils.getPaymentModel(option, null)
            if (paymentModel != null) {
                SdkUiInitializer.getApiLayer()?.updatePaymentState(
                    paymentModel,
                    ViewUtils.getToolbar(fragment.requireContext(), option.additionalCharge)
                )
            }
        }
        val ctaName = AnalyticsUtils.getCTANameValueForPaymentType(PaymentType.BNPL)
        if (ctaName != null) {
            AnalyticsUtils.logTilesData(
                fragment.requireContext(), ctaName, "Tiles Proceed Clicked", fragment.tileSource, position
            )
            AnalyticsUtils.logTilesDataForKibana(
                fragment.requireContext(), ctaName, "Tiles Proceed Clicked", position, fragment.tileSource
            )
        }
    }

    /**
     * This proceed handler serves wallet and net banking. It pushes the payment state when a model
     * can be built from the option, and logs a proceed event when the type maps to a CTA name.
     */
    private fun onProceedClicked(option: PaymentOption?, paymentMode: PaymentMode, position: Int) {
        ViewUtils.hideSoftKeyboard(fragment.requireActivity())
        if (option != null) {
            val paymentModel = Utils.getPaymentModel(option, null)
            if (paymentModel != null) {
                SdkUiInitializer.getApiLayer()?.updatePaymentState(
                    paymentModel,
                    ViewUtils.getToolbar(fragment.requireContext(), option.additionalCharge)
                )
            }
        }
        val type = paymentMode.type
        if (type != null) {
            val ctaName = AnalyticsUtils.getCTANameValueForPaymentType(type)
            if (ctaName != null) {
                AnalyticsUtils.logTilesData(
                    fragment.requireContext(), ctaName, "Tiles Proceed Clicked", fragment.tileSource, position
                )
                AnalyticsUtils.logTilesDataForKibana(
                    fragment.requireContext(), ctaName, "Tiles Proceed Clicked", position, fragment.tileSource
                )
            }
        }
    }

    /**
     * The UPI proceed handler passes the option's payment model straight to the API layer, without
     * the null check that the other handlers make.
     */
    private fun onUpiProceedClicked(option: UPIOption, position: Int) {
        ViewUtils.hideSoftKeyboard(fragment.requireActivity())
        SdkUiInitializer.getApiLayer()?.updatePaymentState(
            Utils.getPaymentModel(option, null),
            ViewUtils.getToolbar(fragment.requireContext(), option.additionalCharge)
        )
        val ctaName = AnalyticsUtils.getCTANameValueForPaymentType(PaymentType.UPI)
        if (ctaName != null) {
            AnalyticsUtils.logTilesData(
                fragment.requireContext(), ctaName, "Tiles Proceed Clicked", fragment.tileSource, position
            )
            AnalyticsUtils.logTilesDataForKibana(
                fragment.requireContext(), ctaName, "Tiles Proceed Clicked", position, fragment.tileSource
            )
        }
    }
}
