/*
 * Renders the net banking section as a header that folds a body open and shut. The body holds a
 * grid of at most six bank cards, a "show more" link, a save checkbox and a pay button. Tapping a
 * card clears the other cards' strokes, strokes the tapped card, logs an analytics event, stores a
 * BankOption as the pay button's tag and enables the button. Tapping pay reads that tag back into
 * PaymentInitiationData for the listener. The header, the public collapse helper and the card
 * clicks share the expanded flag, saveMethod, optionCards and the pay button's tag. The
 * constructor finds the views first, then styles them, fills the grid and binds the listeners.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ViewCompat;
import androidx.gridlayout.widget.GridLayout;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.api.ui.PaymentInitiationData;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.view.CFNetworkImageView;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.core.hidden.network.response.models.config.PaymentOption;
import com.cashfree.pg.ui.LayoutIds;
import com.cashfree.pg.ui.ViewIds;
import com.cashfree.pg.ui.hidden.checkout.subview.AmountTextUtil;
import com.cashfree.pg.ui.hidden.checkout.subview.ArrowAnimator;
import com.cashfree.pg.ui.hidden.utils.BankUrlUtils;
import com.cashfree.pg.ui.hidden.utils.UrlConfig;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetBankingPaymentView extends PaymentModeView {

    /** UI components */
    private final LinearLayoutCompat headerLayout;
    private final AppCompatImageView icon;
    private final RelativeLayout headerRow;
    private final LinearLayoutCompat body;
    private final GridLayout banksGrid;
    private final ArrowAnimator arrow;
    private final TextView showMoreView;
    private final TextView titleView;
    private final MaterialButton payButton;
    private final MaterialCheckBox saveCheckBox;

    private final CFTheme theme;
    private final View rootView;

    /**
     * Raw list whose elements are treated as PaymentOption both when the grid is filled and when
     * "show more" sorts them.
     */
    private List bankOptions;
    private NetBankingListener listener;
    private OrderDetails orderDetails;

    /**
     * Tracks the save checkbox and is read only when pay is tapped; bindListeners checks the box,
     * so it starts out true.
     */
    private boolean saveMethod = true;
    private boolean expanded = false;

    /**
     * Cards now in the grid, which updateSelection walks to clear strokes; populateBanks empties
     * it before adding cards.
     */
    private final ArrayList<MaterialCardView> optionCards = new ArrayList<>();

    public NetBankingPaymentView(
            ViewGroup parent,
            List bankOptions,
            OrderDetails orderDetails,
            CFTheme theme,
            NetBankingListener listener
    ) {
        // With a non-null root, inflate attaches the layout to parent and returns parent itself,
        // so rootView and every lookup below search the whole parent.
        rootView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.cf_item_payment_mode_nb, parent);

        this.theme = theme;
        this.bankOptions = bankOptions;
        this.listener = listener;
        this.orderDetails = orderDetails;

        titleView = rootView.findViewById(ViewIds.tv_nb);
        headerLayout = rootView.findViewById(ViewIds.view_nb_ic);
        icon = rootView.findViewById(ViewIds.iv_nb_ic);
        headerRow = rootView.findViewById(ViewIds.rl_nb_payment_mode);
        body = rootView.findViewById(ViewIds.ll_nb_body);
        banksGrid = rootView.findViewById(ViewIds.gl_cf_nb_apps);
        arrow = new ArrowAnimator(rootView.findViewById(ViewIds.iv_nb_arrow), theme);
        showMoreView = rootView.findViewById(ViewIds.tv_show_more_nb);
        payButton = rootView.findViewById(ViewIds.btn_nb);
        saveCheckBox = rootView.findViewById(ViewIds.cb_nb_save);

        AmountTextUtil.applyButtonStyle(payButton, orderDetails, theme);
        // populateBanks disables the pay button and bindListeners checks the box, so neither can
        // be undone by a later styling step.
        applyColors();
        populateBanks();
        bindListeners();
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    public void onExpand() {
        expand();
    }

    /** Listener */
    public interface NetBankingListener extends ViewListener {
        void onNetBankingPaymentRequested(PaymentInitiationData data);
        void showAllBanks(List bankOptions, OrderDetails orderDetails);
    }

    private void bindListeners() {
        headerRow.setOnClickListener(headerClickListener);
        showMoreView.setOnClickListener(showMoreListener);
        payButton.setOnClickListener(payClickListener);

        // The listener is set before setChecked(true), so the checkbox and saveMethod end up
        // agreeing whether or not the call changes the state.
        saveCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> saveMethod = isChecked);
        saveCheckBox.setChecked(true);
    }

    private void applyColors() {
        // Color.parseColor throws IllegalArgumentException if the theme string is not a colour it
        // can parse.
        int primary = Color.parseColor(theme.getNavigationBarBackgroundColor());
        int secondary = Color.parseColor(theme.getPrimaryTextColor());
        int disabled = Color.GRAY;

        // The first state that matches wins: enabled views get the primary colour and anything
        // else gets gray.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled },
                new int[] { -android.R.attr.state_enabled }
        };

        int[] colors = new int[] { primary, disabled };

        ViewCompat.setBackgroundTintList(headerLayout, ColorStateList.valueOf(primary));
        androidx.core.widget.ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(primary));
        showMoreView.setTextColor(primary);
        titleView.setTextColor(secondary);

        androidx.core.widget.CompoundButtonCompat.setButtonTintList(saveCheckBox, new ColorStateList(states, colors));
    }

    private void populateBanks() {
        // Three columns by two rows fits the cap of six cards set below.
        banksGrid.setColumnCount(3);
        banksGrid.setRowCount(2);
        payButton.setEnabled(false);
        optionCards.clear();

        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        // With 10 banks, max is 6 and the first six are shown in list order, not sorted, with
        // "show more" visible. With 4 banks, four cards are shown and the link is hidden. With an
        // empty list, no cards are shown.
        int max = Math.min(bankOptions.size(), 6);
        List<PaymentOption> topBanks = bankOptions.subList(0, max);

        for (final PaymentOption option : topBanks) {
            View gridItem = inflater.inflate(LayoutIds.cf_item_nb_option, null);
            MaterialCardView card = gridItem.findViewById(ViewIds.cv_app);

            String bankUrl = BankUrlUtils.getUrlFromKey(option.getNick(), UrlConfig.getConfig());
            TextView name = gridItem.findViewById(ViewIds.tv_name);
            CFNetworkImageView image = gridItem.findViewById(ViewIds.iv_cf_nb_app);
            String sanitizedName = option.getSanitizedName();
            // The argument order is code, then url, then name, which differs from the order of
            // BankOption's fields.
            BankOption tag = new BankOption(option.getCode(), bankUrl, sanitizedName);
            card.setTag(tag);

            // updateSelection clears every card whose code differs from this one, selectCard then
            // strokes this card, and the tag on the pay button gives the pay listener its bank.
            card.setOnClickListener(view -> {
                updateSelection(BankOption.codeOf(tag));
                selectCard(card);

                AnalyticsUtil.addEvent(
                        UserEvents.cfevent_payment_method_select,
                        new NetBankingEventParams(this, option)
                );

                payButton.setTag(tag);
                payButton.setEnabled(true);
            });

            name.setText(sanitizedName);
            optionCards.add(card);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.width = GridLayout.LayoutParams.WRAP_CONTENT;
            params.topMargin = 8;
            params.setGravity(Gravity.CENTER);
            // Weight 1 in the column spec shares the width evenly across the three columns, and
            // UNDEFINED lets GridLayout place items in order, one row after another.
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER, 1f);

            gridItem.setLayoutParams(params);
            banksGrid.addView(gridItem);

            image.loadUrl(bankUrl, R.drawable.cf_ic_bank_placeholder);
        }

        // The link appears only when banks past the sixth exist, since only they are missing from
        // the grid.
        if (bankOptions.size() > 6) {
            showMoreView.setVisibility(View.VISIBLE);
        } else {
            showMoreView.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener payClickListener =
            v -> {
                // The button is enabled only after a card click has stored this tag, so the cast
                // reads the BankOption of the last card tapped.
                BankOption option = (BankOption) v.getTag();

                PaymentInitiationData data = new PaymentInitiationData(PaymentMode.NET_BANKING);
                data.setCode(BankOption.codeOf(option));
                data.setImageURL(BankOption.urlOf(option));
                data.setName(BankOption.nameOf(option));
                // Reads the checkbox state as it is at the moment pay is tapped.
                data.setSaveMethod(saveMethod);

                listener.onNetBankingPaymentRequested(data);
            };

    private final View.OnClickListener headerClickListener = v -> {
        // Every header tap unstrokes all cards and disables pay; the button's tag is kept but
        // cannot be used until a card is tapped again.
        clearSelection();
        // Only the collapse branch sends onModeClosed here, because expand() sends onModeOpened
        // itself.
        if (expanded) {
            collapse();
            listener.onModeClosed(PaymentMode.NET_BANKING);
        } else {
            expand();
        }
    };

    private final View.OnClickListener showMoreListener =
            v -> {
                // Sorts a copy, so bankOptions and the grid keep their order. String.compareTo is
                // case-sensitive, so "Zeta" sorts before "axis".
                List<PaymentOption> sortedBanks = new ArrayList<>(bankOptions);
                Collections.sort(sortedBanks, (o1, o2) -> o1.getSanitizedName().compareTo(o2.getSanitizedName()));
                listener.showAllBanks(sortedBanks, orderDetails);
            };

    /**
     * Does not notify the listener; the header tap sends onModeClosed itself and
     * collapseIfExpanded sends nothing.
     */
    private void collapse() {
        body.setVisibility(View.GONE);
        expanded = false;
        arrow.collapse();
    }

    @Override
    public void expand() {
        body.setVisibility(View.VISIBLE);
        expanded = true;
        arrow.expand();
        listener.onModeOpened(PaymentMode.NET_BANKING);
    }

    private void clearSelection() {
        updateSelection(-1);
    }

    /**
     * Clears the stroke of each card whose code differs from bankCode and leaves a matching card
     * as it is. With cards 3001 and 3002, passing 3002 clears only 3001. Passing -1 clears every
     * card unless one has code -1, and also disables pay.
     */
    public final void updateSelection(int bankCode) {
        for (MaterialCardView card : optionCards) {
            BankOption op = (BankOption) card.getTag();
            if (bankCode != BankOption.codeOf(op)) {
                unselectCard(card);
            }
        }

        if (bankCode == -1) {
            payButton.setEnabled(false);
        }
    }

    /**
     * Collapses without sending onModeClosed to the listener.
     */
    public void collapseIfExpanded() {
        // Does nothing when already collapsed; otherwise it clears the selection before hiding the
        // body.
        if (expanded) {
            clearSelection();
            collapse();
        }
    }

    public final void unselectCard(MaterialCardView card) {
        // A transparent stroke hides the border that marks a selected card.
        card.setStrokeColor(androidx.core.content.ContextCompat.getColor(card.getContext(), android.R.color.transparent));
    }

    public final void selectCard(MaterialCardView card) {
        card.setStrokeColor(Color.parseColor(theme.getNavigationBarBackgroundColor()));
    }

    /**
     * Holds a bank's code, logo URL and display name as a card's tag and later as the pay button's
     * tag; the static accessors just call the getters.
     */
    public static class BankOption {
        private final int code;
        private final String name;
        private final String url;

        public BankOption(int code, String url, String name) {
            this.code = code;
            this.url = url;
            this.name = name;
        }

        public static int codeOf(BankOption option) {
            return option.getCode();
        }
        public static String urlOf(BankOption option) { return option.getUrl(); }
        public static String nameOf(BankOption option) { return option.getName(); }

        public int getCode() { return code; }
        public String getName() { return name; }
        public String getUrl() { return url; }
    }
}
