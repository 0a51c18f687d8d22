/*
 * Builds and shows a pop-up that summarises the offer currently selected in InternalConfig for a
 * chosen payment option. showOfferApplied reads the shared SelectedOfferInfo and picks one of four
 * layouts by whether the total instant and cashback discounts are non-zero. It fills the text
 * views with amounts formatted by Utils against the payment amount from the SDK API layer. It then
 * checks whether the offer the user picked by hand is still in the offer map, and clears that
 * shared selection if not. The dialog closes on the close icon or by itself after 15 seconds,
 * through the two static helpers.
 */
package com.payu.ui.view.customViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.payu.base.models.InternalConfig;
import com.payu.base.models.OfferInfo;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.SelectedOfferInfo;
import com.payu.ui.DrawableIds;
import com.payu.ui.FontIds;
import com.payu.ui.IdRes;
import com.payu.ui.LayoutRes;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.StringIds;
import com.payu.ui.model.utils.Utils;
import com.payu.ui.model.utils.ViewUtils;

public final class OfferAppliedDialog {

    /**
     * Used to create the dialog and to resolve display metrics, strings, fonts and drawables for
     * it.
     */
    public final Context context;

    public OfferAppliedDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new Dialog from scratch, so calling twice shows two dialogs;
     * selectedOption is only read for its bank name in the no-discount branch and may be null.
     */
    public final void showOfferApplied(PaymentOption selectedOption) {
        PaymentOption paymentOption = selectedOption;
        InternalConfig internalConfig = InternalConfig.INSTANCE;
        // Read once from the shared InternalConfig singleton; a null value makes every discount
        // below count as zero, which lands in the last branch.
        SelectedOfferInfo selectedOfferInfo = internalConfig.getSelectedOfferInfo();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.offer_applied_layout);
        // Width is 95% of the screen, e.g. a 1080 px wide screen gives (int)1026.0 = 1026 px.
        int dialog_width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.95);

        // The window's current height attribute is reused so only the width changes; the null
        // checks skip sizing when the dialog has no window.
        if (dialog.getWindow() != null &&
                dialog.getWindow().getAttributes() != null) {
            int dialog_height = dialog.getWindow().getAttributes().height;
            if (dialog.getWindow() != null)
                dialog.getWindow().setLayout(dialog_width, dialog_height);
        }
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(ViewUtils.INSTANCE.getDrawable$one_payu_ui_sdk_android_release(context, DrawableIds.payu_rounded_corner_white_inset));

        /* Find components in the dialog */
        TextView tvBestOffer = dialog.findViewById(IdRes.tvBestOffer);
        TextView tvPayableNow = dialog.findViewById(IdRes.tvPayableNow);
        TextView tvDiscountedAmt = dialog.findViewById(IdRes.tvDiscountedAmt);
        TextView tvPayableAmount = dialog.findViewById(IdRes.tvPayableAmount);
        TextView tvBestOfferDiscount = dialog.findViewById(IdRes.tvBestOfferDiscount);
        TextView tvBestOfferDiscountWithCashBack = dialog.findViewById(IdRes.tvBestOfferDiscountWithCashBack);
        ImageView ivCloseIcon = dialog.findViewById(IdRes.ivCloseIcon);
        TextView tvtOfferNotApplied = dialog.findViewById(IdRes.tvtOfferNotApplied);

        // The title switches to the apply text for a single-entry SKU offer map or for any offer
        // that was not auto-applied; otherwise the layout's own text stays, and the check near the
        // end may still override it.
        if ((selectedOfferInfo != null && selectedOfferInfo.isSkuOffer() && selectedOfferInfo.getOfferMap() != null && selectedOfferInfo.getOfferMap().size() == 1) || (selectedOfferInfo != null && !selectedOfferInfo.isAutoApply()))
            tvBestOffer.setText(context.getString(StringIds.payu_offer_apply));

        // The branches below are chosen by the total instant and cashback discounts, with null
        // counted as 0.0: both non-zero, cashback only, instant only, or neither, so exactly one
        // of them runs.
        if ((selectedOfferInfo != null && selectedOfferInfo.getTotalCashbackDiscount() != null ? selectedOfferInfo.getTotalCashbackDiscount() : 0.0) != 0.0 && (selectedOfferInfo != null && selectedOfferInfo.getTotalInstantDiscount() != null ? selectedOfferInfo.getTotalInstantDiscount() : 0.0) != 0.0) {

            tvBestOfferDiscountWithCashBack.setText(
                    context.getString(StringIds.payu_cashback_with_instant_text,
                            Utils.INSTANCE.getFormattedAmountValue$one_payu_ui_sdk_android_release(selectedOfferInfo != null ? selectedOfferInfo.getTotalInstantDiscount() : null),
                            Utils.INSTANCE.getFormattedAmountValue$one_payu_ui_sdk_android_release(selectedOfferInfo != null ? selectedOfferInfo.getTotalCashbackDiscount() : null)));
            // The full amount comes from the payment params string via Double.parseDouble, which
            // throws on a non-numeric string; without params the formatter receives null.
            tvPayableAmount.setText(
                    context.getString(StringIds.payu_amount_text,
                            Utils.INSTANCE.getFormattedAmountValue$one_payu_ui_sdk_android_release((SdkUiInitializer.INSTANCE.getApiLayer() != null && SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams() != null && SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams().getAmount() != null ? Double.parseDouble(SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams().getAmount()) : null))));

            // The payable amount is the full amount minus the instant discount only, and cashback
            // is not subtracted; e.g. amount 500 and instant 50 show 450 next to a struck-through
            // 500.
            tvDiscountedAmt.setText(
                    context.getString(StringIds.payu_amount_text,
                            Utils.INSTANCE.getFormattedAmountValue$one_payu_ui_sdk_android_release(SdkUiInitializer.INSTANCE.getApiLayer() != null &&
                                    SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams() != null &&
                                    SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams().getAmount() != null ?
                                    Double.parseDouble(SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams().getAmount()) - (internalConfig.getSelectedOfferInfo() != null && internalConfig.getSelectedOfferInfo().getTotalInstantDiscount() != null ? internalConfig.getSelectedOfferInfo().getTotalInstantDiscount() : 0.0) : null)));

            // setPaintFlags replaces all of the view's paint flags with strike-through rather than
            // adding it to the existing ones.
            tvPayableAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvBestOfferDiscountWithCashBack.setVisibility(View.VISIBLE);
            tvDiscountedAmt.setVisibility(View.VISIBLE);
            tvPayableAmount.setVisibility(View.VISIBLE);
        } else if ((selectedOfferInfo != null && selectedOfferInfo.getTotalCashbackDiscount() != null ? selectedOfferInfo.getTotalCashbackDiscount() : 0.0) != 0.0 && (selectedOfferInfo != null && selectedOfferInfo.getTotalInstantDiscount() != null ? selectedOfferInfo.getTotalInstantDiscount() : 0.0) == 0.0) {
            // Cashback-only case: nothing is struck through, and the cashback total appears both
            // as the payable-area amount and in the discount line.
            tvPayableNow.setText(context.getString(StringIds.payu_cashback_received));

            // A failure to load the font is only logged, leaving the view's current typeface in
            // place.
            try {
                Typeface roboto_medium = ResourcesCompat.getFont(context, FontIds.roboto_medium);
                tvPayableAmount.setTypeface(roboto_medium);
            } catch (Exception e) {
                Log.d("OfferAppliedDialog", "Exception " + e.getMessage());
            }
            tvPayableAmount.setVisibility(View.VISIBLE);
            tvPayableAmount.setText(
                    context.getString(StringIds.payu_amount_text,
                            Utils.INSTANCE.getFormattedAmountValue$one_payu_ui_sdk_android_release(selectedOfferInfo != null ? selectedOfferInfo.getTotalCashbackDiscount() : null)));
            tvBestOfferDiscount.setVisibility(View.VISIBLE);
            tvBestOfferDiscount.setText(
                    context.getString(StringIds.payu_offer_discount_text,
                            Utils.INSTANCE.getFormattedAmountValue$one_payu_ui_sdk_android_release(selectedOfferInfo != null ? selectedOfferInfo.getTotalCashbackDiscount() : null)));
        } else if ((selectedOfferInfo != null && selectedOfferInfo.getTotalInstantDiscount() != null ? selectedOfferInfo.getTotalInstantDiscount() : 0.0) != 0.0) {
            // The instant-only case repeats the first branch's amount maths but shows the instant
            // total in the single-discount line instead of the combined line.
            tvBestOfferDiscount.setVisibility(View.VISIBLE);
            tvDiscountedAmt.setVisibility(View.VISIBLE);
            tvPayableAmount.setVisibility(View.VISIBLE);
            tvBestOfferDiscount.setText(
                    context.getString(StringIds.payu_offer_discount_text,
                            Utils.INSTANCE.getFormattedAmountValue$one_payu_ui_sdk_android_release(selectedOfferInfo != null ? selectedOfferInfo.getTotalInstantDiscount() : null)));
            tvPayableAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvPayableAmount.setText(
                    context.getString(StringIds.payu_amount_text,
                            Utils.INSTANCE.getFormattedAmountValue$one_payu_ui_sdk_android_release((SdkUiInitializer.INSTANCE.getApiLayer() != null && SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams() != null && SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams().getAmount() != null ? Double.parseDouble(SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams().getAmount()) : null))));

            tvDiscountedAmt.setText(
                    context.getString(StringIds.payu_amount_text,
                            Utils.INSTANCE.getFormattedAmountValue$one_payu_ui_sdk_android_release(SdkUiInitializer.INSTANCE.getApiLayer() != null &&
                                    SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams() != null &&
                                    SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams().getAmount() != null ?
                                    Double.parseDouble(SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams().getAmount()) - (internalConfig.getSelectedOfferInfo() != null && internalConfig.getSelectedOfferInfo().getTotalInstantDiscount() != null ? internalConfig.getSelectedOfferInfo().getTotalInstantDiscount() : 0.0) : null)));

        } else if ((selectedOfferInfo != null && selectedOfferInfo.getTotalCashbackDiscount() != null ? selectedOfferInfo.getTotalCashbackDiscount() : 0.0) == 0.0 && (selectedOfferInfo != null && selectedOfferInfo.getTotalInstantDiscount() != null ? selectedOfferInfo.getTotalInstantDiscount() : 0.0) == 0.0 && (selectedOfferInfo != null && selectedOfferInfo.getTotalCashbackDiscount() != null ? selectedOfferInfo.getTotalCashbackDiscount() : 0.0) == 0.0) {
            // Neither discount applies: the message names the option's bank (null when no option
            // was passed), and both the amount and discount views are hidden.
            tvPayableNow.setText(context.getString(StringIds.you_will_get_best_cashback_on, paymentOption != null ? paymentOption.getBankName() : null));
            try {
                Typeface roboto_medium = ResourcesCompat.getFont(context, FontIds.roboto_medium);
                tvPayableAmount.setTypeface(roboto_medium);
            } catch (Exception e) {
                Log.d("OfferAppliedDialog", "Exception " + e.getMessage());
            }
            tvPayableAmount.setVisibility(View.GONE);
            tvBestOfferDiscount.setVisibility(View.GONE);
        }

        // check if user selected offer, is it still applied or not?
        if (internalConfig.getUserSelectedOfferInfo() != null) {
            // Builds the lookup key for the offer map: SKU offers concatenate the offer key and
            // the SKU id, e.g. "OFF1" + "S9" gives "OFF1S9", while other offers use the offer key
            // alone.
            String key = null;
            if (internalConfig.getUserSelectedOfferInfo().isSkuOffer())
                key = internalConfig.getUserSelectedOfferInfo().getOfferKey() + (internalConfig.getUserSelectedOfferInfo().getSku() != null ? internalConfig.getUserSelectedOfferInfo().getSku().getSkuId() : null);
            else if (internalConfig.getUserSelectedOfferInfo().getOfferKey() != null)
                key = internalConfig.getUserSelectedOfferInfo().getOfferKey();

            OfferInfo userSelectedOfferInfo = null;
            if (selectedOfferInfo != null && selectedOfferInfo.getOfferMap() != null)
                userSelectedOfferInfo = selectedOfferInfo.getOfferMap().get(key);

            // When the hand-picked offer is no longer in the current map, the shared selection is
            // cleared so later readers of InternalConfig see none, and this title overrides any
            // title set earlier.
            if (userSelectedOfferInfo == null) {
                internalConfig.setUserSelectedOfferInfo(null);
                tvtOfferNotApplied.setVisibility(View.VISIBLE);
                tvBestOffer.setText(context.getText(StringIds.payu_better_offer_found));
            }
        }

        dialog.show();

        ivCloseIcon.setOnClickListener(v -> dismissOnClick(dialog, v));

        // Auto-dismisses after 15000 ms, posted on the title view's handler; the timer is not
        // cancelled when the close icon dismisses first.
        tvBestOffer.postDelayed(() -> dismissDialog(dialog), 15000);
    }

    /**
     * Called by the 15-second timer.
     */
    public static final void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * Close-icon handler; the clicked view is accepted but not used.
     */
    public static final void dismissOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
