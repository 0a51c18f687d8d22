/*
 * Renders the wallet section as a header that folds a body open and shut. The body holds a grid of
 * every wallet option, a phone field prefilled from the customer, a save checkbox and a pay
 * button. The pay button is enabled only when a wallet's PaymentOption is stored as its tag and
 * the phone text is exactly 10 characters. The phone-field watcher and the card click listener
 * each recompute that rule. A text watcher trims over-long phone input and clears the field error.
 * Tapping pay builds PaymentInitiationData from the tag, the phone text and saveMethod and passes
 * it to the listener.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ViewCompat;
import androidx.gridlayout.widget.GridLayout;

import com.cashfree.pg.base.util.StringUtils;
import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.api.ui.PaymentInitiationData;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.view.CFNetworkImageView;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.response.models.config.Customer;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.core.hidden.network.response.models.config.PaymentOption;
import com.cashfree.pg.ui.LayoutIds;
import com.cashfree.pg.ui.ViewIds;
import com.cashfree.pg.ui.hidden.checkout.subview.AmountTextUtil;
import com.cashfree.pg.ui.hidden.checkout.subview.ArrowAnimator;
import com.cashfree.pg.ui.hidden.utils.WalletUrlUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class WalletPaymentView extends PaymentModeView {

    /**
     * Every option gets a card; unlike net banking, no cap applies.
     */
    private final List<PaymentOption> paymentOptions;
    private WalletPaymentListener listener;

    private final LinearLayoutCompat walletIconContainer;
    private final AppCompatImageView walletIcon;
    private final RelativeLayout paymentModeLayout;
    private final LinearLayoutCompat body;
    private final GridLayout appsGrid;
    private TextInputEditText phoneInput;
    private TextInputLayout phoneLayout;
    private final TextView titleView;
    private final ArrowAnimator arrow;
    private MaterialButton payButton;
    private final MaterialCheckBox saveCheckBox;

    /**
     * Tracks the save checkbox; bindListeners checks the box, so it starts out true.
     */
    private boolean saveMethod = true;
    private boolean expanded = false;

    private final CFTheme theme;
    private final View rootView;

    public WalletPaymentView(
            ViewGroup parent,
            List<PaymentOption> paymentOptions,
            OrderDetails orderDetails,
            Customer customer,
            CFTheme theme,
            WalletPaymentListener listener
    ) {
        rootView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.cf_item_payment_mode_wallet, parent);

        this.theme = theme;
        this.paymentOptions = paymentOptions;
        this.listener = listener;

        walletIconContainer = rootView.findViewById(ViewIds.view_wallet_ic);
        walletIcon = rootView.findViewById(ViewIds.iv_wallet_ic);
        paymentModeLayout = rootView.findViewById(ViewIds.rl_wallet_payment_mode);
        body = rootView.findViewById(ViewIds.ll_wallet_body);
        appsGrid = rootView.findViewById(ViewIds.gl_cf_wallet_apps);
        phoneInput = rootView.findViewById(ViewIds.tie_wallet_phone);
        phoneLayout = rootView.findViewById(ViewIds.til_wallet_phone);
        titleView = rootView.findViewById(ViewIds.tv_wallet);
        arrow = new ArrowAnimator(rootView.findViewById(ViewIds.iv_wallet_arrow), theme);
        payButton = rootView.findViewById(ViewIds.btn_wallet);
        saveCheckBox = rootView.findViewById(ViewIds.cb_wallet_save);

        // This runs before bindListeners adds the TextWatcher, so a prefilled number is neither
        // trimmed nor filtered.
        if (!StringUtils.isEmpty(customer.getPhone())) {
            phoneInput.setText(customer.getPhone());
        }

        AmountTextUtil.applyButtonStyle(payButton, orderDetails, theme);
        applyColors();
        populateOptions();
        bindListeners();
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    public void onExpand() {
        expand();
    }

    private void bindListeners() {
        paymentModeLayout.setOnClickListener(headerClickListener);
        payButton.setOnClickListener(payClickListener);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At exactly 10 characters, a LengthFilter(10) blocks further typing; any other
                // length removes every filter on the field, including any set in the layout.
                if (s.length() == 10) {
                    phoneInput.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(10)
                    });
                } else {
                    phoneInput.setFilters(new InputFilter[0]);
                }

                // Any edit clears an error left by a failed pay tap.
                phoneLayout.setError("");
                phoneLayout.setErrorEnabled(false);

                // Both a selected wallet tag and a 10-character number are needed.
                payButton.setEnabled(s.length() == 10 && payButton.getTag() != null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText runs the watcher again, and the loop stops because each pass shortens
                // the text until sanitizeNumber returns null. For example, "+9112345678901" has 14
                // characters and becomes "12345678901" with 11, which is then cut to "1234567890"
                // with 10, and nothing more changes.
                String sanitized = sanitizeNumber(s.toString());
                if (sanitized != null) {
                    phoneInput.setText(sanitized);
                }
            }
        });

        saveCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> saveMethod = isChecked);
        saveCheckBox.setChecked(true);
    }

    // Strips a "+91" or leading "0" prefix from over-long input, otherwise truncates to 10 digits
    private String sanitizeNumber(String raw) {
        // Returning null tells the watcher to leave text of 10 characters or fewer as it is.
        if (raw.length() <= 10) {
            return null;
        }
        if (raw.startsWith("+91")) {
            return raw.substring(3);
        }
        if (raw.startsWith("0")) {
            return raw.substring(1);
        }
        return raw.substring(0, 10);
    }

    private void applyColors() {
        int primaryColor = Color.parseColor(theme.getNavigationBarBackgroundColor());
        int secondaryColor = Color.parseColor(theme.getPrimaryTextColor());
        int disabledColor = Color.GRAY;

        int[][] colorStates = new int[][] {
                new int[] { android.R.attr.state_enabled },
                new int[] { -android.R.attr.state_enabled }
        };

        int[] colors = new int[] { primaryColor, disabledColor };

        ViewCompat.setBackgroundTintList(walletIconContainer, ColorStateList.valueOf(primaryColor));
        androidx.core.widget.ImageViewCompat.setImageTintList(walletIcon, ColorStateList.valueOf(primaryColor));
        titleView.setTextColor(secondaryColor);
        phoneLayout.setBoxStrokeColor(primaryColor);

        // The hint uses the primary colour while enabled and gray while disabled.
        phoneLayout.setHintTextColor(new ColorStateList(colorStates, colors));

        androidx.core.widget.CompoundButtonCompat.setButtonTintList(saveCheckBox, new ColorStateList(colorStates, colors));
    }

    private void populateOptions() {
        appsGrid.setColumnCount(3);
        // Clears the grid and disables pay before the cards are added, so pay stays off until a
        // wallet is picked.
        appsGrid.removeAllViews();
        payButton.setEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());

        for (PaymentOption option : paymentOptions) {
            View gridItem = inflater.inflate(LayoutIds.cf_item_wallet_option, null);

            MaterialCardView cardView = gridItem.findViewById(ViewIds.cv_app);
            // The tag is the PaymentOption itself; WalletEventParams, updateSelection and the pay
            // listener all read it back.
            cardView.setTag(option);
            cardView.setOnClickListener(optionClickListener);

            CFNetworkImageView imageView = gridItem.findViewById(ViewIds.iv_cf_wallet_app);
            // The logo URL is derived from the option's nick, with the wallet drawable passed
            // alongside it.
            imageView.loadUrl(WalletUrlUtils.getUrlFromKey(option.getNick()), R.drawable.cf_ic_wallet);

            TextView label = gridItem.findViewById(ViewIds.tv_name);
            label.setText(option.getDisplay());

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.width = GridLayout.LayoutParams.WRAP_CONTENT;
            params.topMargin = 8;
            params.setGravity(Gravity.CENTER);
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER, 1f);

            gridItem.setLayoutParams(params);
            appsGrid.addView(gridItem);
        }
    }

    private final View.OnClickListener optionClickListener = view -> {
        AnalyticsUtil.addEvent(
                UserEvents.cfevent_payment_method_select,
                new WalletEventParams(this, view)
        );

        PaymentOption selectedOption = (PaymentOption) view.getTag();
        // Clears the other cards and then strokes this one, so exactly the tapped card ends up
        // outlined.
        updateSelection(selectedOption);
        selectCard((MaterialCardView) view);
        payButton.setTag(view.getTag());

        // Re-checks the phone length, so picking a wallet after typing 10 digits enables pay at
        // once.
        if (phoneInput.getText() != null) {
            String phone = phoneInput.getText().toString();
            payButton.setEnabled(phone.length() == 10);
        } else {
            payButton.setEnabled(false);
        }
    };

    private void updateSelection(PaymentOption selectedOption) {
        int childCount = appsGrid.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = appsGrid.getChildAt(i);
            // Checks only children that are FrameLayouts and compares each child's tag to the
            // selection by reference; the caller strokes the tapped card after this loop.
            if (child instanceof FrameLayout && child.getTag() != selectedOption) {
                MaterialCardView card = child.findViewById(ViewIds.cv_app);
                unselectCard(card);
            }
        }

        // A null selection means clear, so pay is also disabled.
        if (selectedOption == null) {
            payButton.setEnabled(false);
        }
    }

    private void unselectCard(MaterialCardView card) {
        card.setStrokeColor(
                androidx.core.content.ContextCompat.getColor(
                        card.getContext(),
                        android.R.color.transparent
                )
        );
    }

    private void selectCard(MaterialCardView card) {
        card.setStrokeColor(Color.parseColor(theme.getNavigationBarBackgroundColor()));
    }

    private final View.OnClickListener payClickListener = view -> {
        // Pay is enabled only while a wallet's PaymentOption is the tag, so this cast reads the
        // wallet last tapped.
        PaymentOption option = (PaymentOption) view.getTag();

        if (phoneInput.getText() == null) {
            phoneLayout.setError("Please Enter a valid phone no.");
            phoneLayout.setErrorEnabled(true);
            return;
        }

        String phone = phoneInput.getText().toString();

        PaymentInitiationData data = new PaymentInitiationData(PaymentMode.WALLET);
        data.setName(option.getDisplay());
        data.setImageURL(WalletUrlUtils.getUrlFromKey(option.getNick()));
        data.setPhoneNo(phone);
        data.setCode(option.getCode());
        // The nick serves as both the id and the key for the image URL.
        data.setId(option.getNick());
        data.setSaveMethod(saveMethod);

        listener.onWalletPaymentRequested(data);
    };

    /**
     * Any header tap drops the current selection before toggling. Only collapsing notifies
     * onModeClosed; expand() notifies onModeOpened itself.
     */
    private final View.OnClickListener headerClickListener = view -> {
        clearSelection();
        if (expanded) {
            collapse();
            listener.onModeClosed(PaymentMode.WALLET);
        } else {
            expand();
        }
    };

    private void collapse() {
        body.setVisibility(View.GONE);
        expanded = false;
        arrow.collapse();
    }

    /**
     * Also used by onExpand, so the listener hears onModeOpened on programmatic expansion as well.
     */
    @Override
    public void expand() {
        body.setVisibility(View.VISIBLE);
        expanded = true;
        arrow.expand();
        listener.onModeOpened(PaymentMode.WALLET);
    }

    private void clearSelection() {
        updateSelection(null);
        // Removing the tag means later phone edits cannot enable pay until a wallet is tapped
        // again.
        payButton.setTag(null);
    }

    /**
     * Collapses without notifying onModeClosed, unlike the header tap.
     */
    public void collapseIfExpanded() {
        // Does nothing when already collapsed.
        if (expanded) {
            clearSelection();
            collapse();
        }
    }

    /** Listener */
    public interface WalletPaymentListener extends ViewListener {
        /**
         * Gets the data built by the pay button's listener.
         */
        void onWalletPaymentRequested(PaymentInitiationData data);
    }
}
