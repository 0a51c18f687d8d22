/*
 * Shows one expandable row per EMI bank in a RecyclerView, and inside each expanded row a nested
 * list of that bank's EMI plans. The bank list is copied from the constructor argument. On each
 * bind, the option's isEmiPlanViewExpanded flag decides whether the row is expanded or collapsed.
 * Expanding builds a fresh EmiDetailAdapter over a copy of the bank's EmiDetailInfo list. Clicks
 * on the bank header only report the row index to bankSelectListener. Plan picks and card
 * submissions from the nested adapter reach paymentCallback through a listener set up in
 * setupDetailList.
 */
package com.cashfree.pg.ui.hidden.checkout.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.view.CFNetworkImageView;
import com.cashfree.pg.core.hidden.network.response.models.config.EmiOption;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EmiDetailInfo;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EmiPaymentOption;
import com.cashfree.pg.ui.DrawableIds;
import com.cashfree.pg.ui.LayoutIds;
import com.cashfree.pg.ui.ViewIds;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.EmiModeView;
import com.cashfree.pg.ui.hidden.utils.BankUrlUtils;
import com.cashfree.pg.ui.hidden.utils.UrlConfig;
import com.cashfree.pg.ui.hidden.utils.ViewAnimUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmiBankAdapter extends RecyclerView.Adapter<EmiBankAdapter.EmiBankViewHolder> {

    public final CFTheme theme;
    public final OrderDetails orderDetails;

    /**
     * Filled by addAll in the constructor, so later changes to the caller's list do not change the
     * rows shown here.
     */
    public final List<EmiPaymentOption> emiPaymentOptions = new ArrayList<>();

    /**
     * Points at the detail list most recently built by expandDetails. The nested adapter and its
     * listener add the card row to this list.
     */
    public List<EmiDetailInfo> expandedDetails = new ArrayList<>();
    public com.cashfree.pg.ui.hidden.checkout.subview.payment.EmiModeView.EmiCallbacks paymentCallback;
    public EmiModeView.EmiCallbacks.EmiIndexCallback bankSelectListener;

    public EmiBankAdapter(CFTheme theme,
                          OrderDetails orderDetails,
                          List<EmiPaymentOption> emiPaymentOptions,
                          com.cashfree.pg.ui.hidden.checkout.subview.payment.EmiModeView.EmiCallbacks paymentCallback,
                          EmiModeView.EmiCallbacks.EmiIndexCallback bankSelectListener) {
        this.theme = theme;
        this.orderDetails = orderDetails;
        // clear() on a just-created list does nothing; the addAll that follows copies the element
        // references into this adapter's own list.
        this.emiPaymentOptions.clear();
        this.emiPaymentOptions.addAll(emiPaymentOptions);
        this.paymentCallback = paymentCallback;
        this.bankSelectListener = bankSelectListener;
    }

    @NonNull
    @Override
    public EmiBankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.cf_dialog_item_emi_bank, parent, false);
        return new EmiBankViewHolder(itemView, theme);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull EmiBankViewHolder holder, final int position) {
        bindBank(holder, position);
    }

    /**
     * Uses holder.getAdapterPosition() rather than the position argument. The header click
     * listener captures that index and only passes it to bankSelectListener, so this adapter never
     * flips a row open or shut itself. The row's state changes only when the option's
     * isEmiPlanViewExpanded flag is read again on a later bind.
     */
    public void bindBank(EmiBankViewHolder holder, int position) {
        final int verifiedPosition = holder.getAdapterPosition();
        EmiPaymentOption emiPaymentOption = emiPaymentOptions.get(verifiedPosition);
        holder.bindBankInfo(emiPaymentOption);

        // Both branches run on every bind, so a recycled holder that was expanded for another bank
        // is reset to collapsed when this option is not expanded.
        if (emiPaymentOption.isEmiPlanViewExpanded()) {
            expandDetails(holder, emiPaymentOption);
        } else {
            collapseDetails(holder);
        }

        //On click listener
        holder.getBankInfoLayout().setOnClickListener(v -> bankSelectListener.onIndexSelected(verifiedPosition));
    }

    public final void collapseDetails(EmiBankViewHolder holder) {
        holder.setExpanded(false);

        if (holder.getDetailRecycler().getAdapter() != null) {
            // The shared detail list may belong to another expanded bank, so only this row's
            // nested adapter is detached.
            holder.getDetailRecycler().setAdapter(null);
        }
    }

    public final void expandDetails(EmiBankViewHolder holder, EmiPaymentOption paymentOption) {

        holder.setExpanded(true);
        // A new copy is taken on every expand. When the card-entry row is added, it goes into this
        // copy and not into the option's own getEmiDetailInfo list, so re-expanding starts again
        // without the card row.
        expandedDetails = new ArrayList<>(paymentOption.getEmiDetailInfo());
        EmiBankViewHolder.bindDetails(holder, paymentOption, expandedDetails, orderDetails.getOrderCurrency(), paymentCallback);
    }

    /**
     * Empties both lists and drops both callbacks, so after this getItemCount returns 0.
     */
    public void clear() {
        emiPaymentOptions.clear();
        expandedDetails.clear();
        this.paymentCallback = null;
        this.bankSelectListener = null;
    }

    @Override
    public int getItemCount() {
        return emiPaymentOptions.size();
    }

    public static class EmiBankViewHolder extends RecyclerView.ViewHolder{
        public final CFTheme theme;
        public final RelativeLayout bankInfoLayout;
        public final CFNetworkImageView bankImage;
        public final TextView bankNameText;
        public final LinearLayoutCompat detailLayout;
        public final RecyclerView detailRecycler;
        public final DividerItemDecoration dividerDecoration;
        public final Drawable divider;
        public final AppCompatImageView arrowIcon;

        public EmiBankViewHolder(@NonNull View itemView, CFTheme theme) {
            super(itemView);
            this.theme = theme;
            bankInfoLayout = itemView.findViewById(ViewIds.rl_emi_bank_info);
            detailLayout = itemView.findViewById(ViewIds.ll_emi_detail);
            bankImage = itemView.findViewById(ViewIds.emi_bank_img);
            bankNameText = itemView.findViewById(ViewIds.tv_emi_bank_name);
            arrowIcon = itemView.findViewById(ViewIds.iv_emi_detail_arrow);
            detailRecycler = itemView.findViewById(ViewIds.emi_detail_rv);
            // The drawable may be null; attachDecoration then keeps DividerItemDecoration's
            // default divider.
            divider = ResourcesCompat.getDrawable(itemView.getContext().getResources(), DrawableIds.cf_emi_item_divider, itemView.getContext().getTheme());
            dividerDecoration = new DividerItemDecoration(itemView.getContext(), DividerItemDecoration.VERTICAL);
        }

        public final void attachDecoration() {
            if (dividerDecoration != null) {
                // Removing before adding keeps a recycled holder from stacking one more divider
                // each time setupDetailList runs on it.
                detailRecycler.removeItemDecoration(dividerDecoration);
                if (divider != null) dividerDecoration.setDrawable(divider);
                detailRecycler.addItemDecoration(dividerDecoration);
            }
        }

        public void bindBankInfo(EmiPaymentOption option) {
            // The logo URL is built from the bank nick, lower-cased with Locale.ROOT so it does
            // not depend on the device locale. The bank placeholder drawable is passed along with
            // the URL.
            bankImage.loadUrl(
                    BankUrlUtils.getUrlFromKey(
                            option.getEmiOption().getNick().toLowerCase(Locale.ROOT),
                            UrlConfig.getBaseUrl()
                    ),
                    R.drawable.cf_ic_bank_placeholder
            );
            String bankName = option.getEmiOption().getName();
            if (bankName != null) {
                // Hyphens are removed first, then a space followed by "emi" in any case. For
                // example, "Axis Bank EMI" is shown as "Axis Bank".
                bankName = bankName.replace("-", "");
                bankName = bankName.replaceAll(" [eE][mM][iI]", ""); // Use a regex to remove "EMI" with any case
                bankNameText.setText(bankName);
            }

            // Clears the option's card-row flag on every bind, so the next plan pick in
            // setupDetailList's listener takes the branch that appends the card-entry row.
            option.resetEmiCardDetailViewAddedFlag();
        }

        public void setExpanded(boolean isExpanded) {
            // The activated state lets the row background follow expansion, and the arrow icon is
            // animated to match.
            this.itemView.setActivated(isExpanded);
            detailLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            ViewAnimUtil.animateArrow(arrowIcon, isExpanded);
        }

        public final void setupDetailList(EmiPaymentOption paymentOption, List<EmiDetailInfo> details, String currency, com.cashfree.pg.ui.hidden.checkout.subview.payment.EmiModeView.EmiCallbacks paymentCallback) {
            // A new nested adapter is made on every expand. It shares the details list with the
            // listener below, so items the listener adds show up after notify.
            EmiDetailAdapter adapter = new EmiDetailAdapter(theme, paymentOption.getEmiOption(), details, currency);
            adapter.setCardEmiListener(new EmiModeView.EmiCallbacks.EmiSelectionListener() {
                @Override
                public void onOptionPicked(EmiModeView.EmiOptionInfo emiOptionInfo) {
                    paymentCallback.onEmiSelected(emiOptionInfo);
                }

                @Override
                public void onOptionChanged(EmiOption emiOptionInfo, int optionPosition) {
                    // On the first plan pick since the last bind, the card-entry item from
                    // getEmiDetailInfoForCard is appended. notifyItemChanged is then called on the
                    // new last index.
                    if(!paymentOption.isEmiCardDetailViewAdded()){
                        //Add card emi data field to detail list
                        EmiDetailInfo emiDetailInfo = paymentOption.getEmiDetailInfoForCard();
                        details.add(emiDetailInfo);
                        adapter.notifyItemChanged(details.size() - 1);
                    }else{
                        // When the card row already exists, only the chosen scheme's total is sent
                        // as a Double payload. EmiDetailAdapter uses it to update the pay button
                        // without a full rebind.
                        double totalAmount = emiOptionInfo.getSchemes().get(optionPosition).getTotalAmount();
                        adapter.notifyItemChanged(details.size() - 1, totalAmount);
                    }
                }
            });

            // The nested list gets a new layout manager and adapter each time; attachDecoration
            // must run after them so the divider is applied to this list.
            detailRecycler.setLayoutManager(new LinearLayoutManagerWrapper(this.itemView.getContext(), RecyclerView.VERTICAL, false));
            detailRecycler.setAdapter(adapter);
            attachDecoration();
        }

        public RelativeLayout getBankInfoLayout() {
            return bankInfoLayout;
        }

        public RecyclerView getDetailRecycler() {
            return detailRecycler;
        }

        public static void bindDetails(EmiBankViewHolder holder, EmiPaymentOption paymentOption, List<EmiDetailInfo> details, String orderCurrency, com.cashfree.pg.ui.hidden.checkout.subview.payment.EmiModeView.EmiCallbacks paymentCallback) {
            holder.setupDetailList(paymentOption, details, orderCurrency, paymentCallback);
        }
    }
}
