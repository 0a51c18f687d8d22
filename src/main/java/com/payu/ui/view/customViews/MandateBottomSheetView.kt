/*
 * Fills a mandate-consent bottom sheet after its layout is inflated, showing the most the mandate
 * may charge, its validity window and a terms and privacy line. It also wires the proceed and
 * privacy taps to listeners supplied by the caller. The sheet calls getInflatedView with the
 * inflated layout, and the lateinit view fields must not be read before that call. The amount and
 * dates are read from the payment params held by the API layer in SdkUiInitializer. Proceed
 * dismisses the sheet before passing the click on, and the close, attach and detach callbacks do
 * nothing.
 */
package com.payu.ui.view.customViews

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.j0
import com.payu.ui.ColorRes
import com.payu.ui.IdRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

class MandateBottomSheetView(val host: j0, val sourceTag: String) :
    RoundedCornerBottomSheet.OnBottomSheetListener {

    /**
     * These four views are assigned only in getInflatedView; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var proceedButton: Button
    lateinit var mandateAmountView: TextView
    lateinit var validityView: TextView
    lateinit var privacyPolicyView: TextView
    /**
     * Both listeners are read when the tap happens, not when it is wired, so they can be set after
     * inflation; if null, the tap does nothing except the dismiss on proceed.
     */
    var proceedClickListener: android.view.View.OnClickListener? = null
    var privacyClickListener: android.view.View.OnClickListener? = null

    override fun getInflatedView(view: android.view.View?, bottomSheet: RoundedCornerBottomSheet) {

        // A null view throws NullPointerException here, before any field is assigned.
        mandateAmountView = view!!.findViewById(IdRes.tvMandateAmountValue)
        validityView = view.findViewById(IdRes.tvValidityValue)

        proceedButton = view.findViewById(IdRes.btnProceed)
        privacyPolicyView = view.findViewById(IdRes.tvPrivacyPolicy)

        val context = view.context

        // Calculate max mandate amount to be charged
        val maxMandateAmount = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0
        // The amount above falls back to 0.0 when the params or the amount are missing, or when
        // the amount text is not a number, so the sheet shows a formatted zero instead of failing.
        val formattedAmount = Utils.getFormattedAmount(maxMandateAmount, context)

        val mandateStringBuilder = SpannableStringBuilder()
            .append(context.getString(StringIds.payu_upto))
            .append(" ")

        // The offset is taken after the prefix and its space so that only the amount is bold; for
        // example, a five-character prefix plus a space puts the bold span at index 6 through the
        // end.
        val boldStart = mandateStringBuilder.length
        mandateStringBuilder.append(formattedAmount)
        // INCLUSIVE_EXCLUSIVE means text inserted at the span's end would not be bold, but nothing
        // is appended after the amount.
        mandateStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            boldStart,
            mandateStringBuilder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        mandateAmountView.text = mandateStringBuilder

        // Get payment start & end date
        val startDate = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.payUSIParams?.paymentStartDate
        // Dates arrive as year-month-day with numeric months and are shown as day, short month
        // name and year; the end date below gets the same conversion.
        val formattedStartDate = Utils.formatDate(
            startDate,
            "yyyy-MM-dd",
            "dd MMM yyyy"
        )

        val endDate = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.payUSIParams?.paymentEndDate
        val formattedEndDate = Utils.formatDate(
            endDate,
            "yyyy-MM-dd",
            "dd MMM yyyy"
        )

        // Update validity text
        validityView.text = context.getString(
            StringIds.payu_otm_validity_value,
            formattedStartDate,
            formattedEndDate
        )

        // The privacy line is built as agree text, terms, "and" text and privacy text, joined by
        // single spaces, with offsets recorded so that only the terms and privacy words are
        // colored.
        val privacyStringBuilder = SpannableStringBuilder()
            .append(context.getString(StringIds.payu_proceeding_agree))
            .append(" ")
        val termsStartIndex = privacyStringBuilder.length
        privacyStringBuilder.append(context.getString(StringIds.payu_terms))
        // The end offset is taken before the following space is appended, so the color does not
        // cover that space.
        val termsEndIndex = privacyStringBuilder.length
        privacyStringBuilder.append(" ")
            .append(context.getString(StringIds.payu_and))
            .append(" ")

        val color = context.resources.getColor(ColorRes.payu_color_282828)
        privacyStringBuilder.setSpan(
            ForegroundColorSpan(color),
            termsStartIndex,
            termsEndIndex,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        val privacyStartIndex = privacyStringBuilder.length
        privacyStringBuilder.append(context.getString(StringIds.payu_privacy_policy))
        val privacyEndIndex = privacyStringBuilder.length

        // A new span object is needed for the second range, because setting an already attached
        // span again on a SpannableStringBuilder moves it instead of adding a second range.
        val color2 = context.resources.getColor(ColorRes.payu_color_282828)
        privacyStringBuilder.setSpan(
            ForegroundColorSpan(color2),
            privacyStartIndex,
            privacyEndIndex,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        privacyPolicyView.text = privacyStringBuilder

        // The whole TextView is the tap target, so tapping the terms words fires the same privacy
        // listener.
        privacyPolicyView.setOnClickListener {
            privacyClickListener?.onClick(it)
        }


        // The sheet is dismissed before the proceed listener runs.
        proceedButton.setOnClickListener {
            bottomSheet.dismiss()
            proceedClickListener?.onClick(it)
        }
    }

    /**
     * These three callbacks are required by the sheet listener interface and do no work here.
     */
    override fun handleBottomSheetClose() {

    }

    override fun bottomSheetAttach() {

    }

    override fun bottomSheetDetach() {

    }


}
