/*
 * Builds and runs the collapsible pay-later section of checkout. It inflates the section into a
 * container, applies the theme, fills a three-column grid with one tappable card per pay-later
 * option, and wires up the header, the option cards, the phone field and the pay button. Tapping
 * the header toggles the body and tells the listener the mode opened or closed. Tapping a card
 * highlights it and stores its option in the pay button's tag. The pay button reads that tag and
 * the phone text to build a PaymentInitiationData for the listener, and it is enabled only when an
 * option is chosen and the phone holds exactly ten characters.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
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
import com.cashfree.pg.ui.hidden.utils.ImageUrls;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class PayLaterView extends PaymentModeView {

    public final View rootView;
    public final LinearLayoutCompat iconContainer;
    public final AppCompatImageView icon;
    public final TextView title;
    public final RelativeLayout header;
    public final LinearLayoutCompat body;
    public final GridLayout appGrid;
    public final ArrowAnimator arrow;

    public final List<PaymentOption> options;
    /**
     * Holds one card per entry of options, in the same order. Each card's tag is its
     * PaymentOption, and selectOption compares these tags by reference.
     */
    public final ArrayList<MaterialCardView> optionCards = new ArrayList<>();

    public PayLaterListener listener;
    public final CFTheme theme;
    public MaterialButton payButton;
    public final MaterialCheckBox saveCheckBox;
    public TextInputEditText phoneInput;
    public TextInputLayout phoneLayout;
    /**
     * Mirrors the save checkbox and is copied into the submitted payment data. It starts true to
     * match the box being checked in bindListeners.
     */
    public boolean saveMethod = true;
    /**
     * Tracks whether the body is shown. Only expandOptions and collapseOptions change it.
     */
    public boolean expanded = false;

    public PayLaterView(
            ViewGroup container,
            List<PaymentOption> options,
            OrderDetails orderDetails,
            Customer customer,
            CFTheme theme,
            PayLaterListener listener
    ){
        // Inflating with a non-null root attaches the layout and returns the container itself. So
        // rootView is the container, and the lookups below search the whole container.
        rootView = LayoutInflater.from(container.getContext())
                .inflate(LayoutIds.cf_item_payment_mode_paylater,container);

        this.theme = theme;
        this.options = options;
        this.listener = listener;

        iconContainer  = rootView.findViewById(ViewIds.view_paylater_ic);
        icon           = rootView.findViewById(ViewIds.iv_paylater_ic);
        title          = rootView.findViewById(ViewIds.tv_paylater);
        header         = rootView.findViewById(ViewIds.rl_paylater_payment_mode);
        body           = rootView.findViewById(ViewIds.ll_paylater_body);
        appGrid        = rootView.findViewById(ViewIds.gl_cf_paylater_apps);
        phoneInput     = rootView.findViewById(ViewIds.tie_paylater_phone);
        phoneLayout    = rootView.findViewById(ViewIds.til_paylater_phone);
        arrow          = new ArrowAnimator(
                rootView.findViewById(ViewIds.iv_paylater_arrow), theme);
        payButton      = rootView.findViewById(ViewIds.btn_paylater);
        saveCheckBox   =  rootView.findViewById(ViewIds.cb_pay_later_save);

        // The phone is filled in before bindListeners adds the text watcher, so this text does not
        // go through the length filter or the sanitizing logic.
        if (!StringUtils.isEmpty(customer.getPhone())) {
            phoneInput.setText(customer.getPhone());
        }

        AmountTextUtil.applyAmountToButton(payButton, orderDetails, theme);

        // Order matters here: applyTheme and populateOptions use the views found above, and
        // populateOptions disables the pay button before any listener can enable it.
        applyTheme();
        populateOptions();
        bindListeners();
    }

    /**
     * Adds the submit hook, which receives the assembled payment data when the pay button is
     * tapped.
     */
    public interface PayLaterListener extends ViewListener {
        void submit(PaymentInitiationData paymentInitiationData);
    }

    private void applyTheme() {
        // Color.parseColor throws IllegalArgumentException if the theme string is not a valid
        // color, and that would abort construction.
        int activeColor = Color.parseColor(theme.getNavigationBarBackgroundColor());
        int inActiveColor = Color.GRAY;
        int textColor   = Color.parseColor(theme.getPrimaryTextColor());

        ViewCompat.setBackgroundTintList(iconContainer, ColorStateList.valueOf(activeColor));
        ImageViewCompat.setImageTintList(
                icon,
                ColorStateList.valueOf(activeColor)
        );

        // The first matching state wins: enabled views get the theme color and disabled ones get
        // gray.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
        };
        int[] colors = new int[]{
                activeColor,
                inActiveColor
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        title.setTextColor(textColor);
        phoneLayout.setBoxStrokeColor(activeColor);
        phoneLayout.setHintTextColor(colorStateList);

        // The checkbox tint gets a separate ColorStateList instance with the same states and
        // colors.
        ColorStateList checkboxColorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(saveCheckBox, checkboxColorStateList);
    }

    @SuppressWarnings("ConstantConditions")
    private void populateOptions() {
        // Cards flow left to right and wrap after every third option; for example, five options
        // give a row of three and a row of two.
        appGrid.setColumnCount(3);
        // The button starts disabled because no option is selected yet. Only the option click and
        // the phone watcher can enable it again.
        payButton.setEnabled(false);
        // Drops old card references so that optionCards matches the cards this pass adds.
        optionCards.clear();

        LayoutInflater inflater =
                LayoutInflater.from(rootView.getContext());

        for (PaymentOption paymentOption : options) {

            // Inflated without a parent, so the XML supplies no layout params; the GridLayout
            // params are built and set below.
            View view =
                    inflater.inflate(LayoutIds.cf_item_paylater_option, null);

            MaterialCardView cardView = view.findViewById(ViewIds.cv_app);
            // The tag carries the option to optionClickListener, and through it to the pay button.
            cardView.setTag(paymentOption);
            cardView.setOnClickListener(optionClickListener);

            CFNetworkImageView iv =
                    view.findViewById(ViewIds.iv_cf_paylater_app);

            // Loads the option's logo from a URL keyed by its nick, passing the built-in pay-later
            // drawable as the default image.
            iv.loadUrl(ImageUrls.getUrlFromKey(paymentOption.getNick()), R.drawable.cf_ic_pay_later);
            ((TextView) view.findViewById(ViewIds.tv_name))
            .setText(paymentOption.getSanitizedName());

            optionCards.add(cardView);

            GridLayout.LayoutParams params =
                    new GridLayout.LayoutParams();

            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both height and width. The top
            // margin is 8 raw pixels.
            params.height =
                    -2;
            params.width =
                    -2;
            params.topMargin =
                    8;
            // 17 is Gravity.CENTER. A column start of Integer.MIN_VALUE is GridLayout.UNDEFINED,
            // so the grid places each card in the next free cell.
            params.setGravity(17);
            // equal weight so the option cards share each row
            params.columnSpec =
                    GridLayout.spec(Integer.MIN_VALUE, GridLayout.CENTER, 1f);

            view.setLayoutParams(params);
            // Cards are added in option order, so each card's grid position follows the options
            // list.
            appGrid.addView(view);
        }
    }

    private void bindListeners() {
        header.setOnClickListener(headerClickListener);
        payButton.setOnClickListener(payClickListener);
        // The watcher caps the field at ten characters once it is full, clears any error on every
        // edit, and works out again whether the pay button should be enabled.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* no-op */ }

            @Override
            public void onTextChanged(
                    CharSequence s,
                    int start,
                    int before,
                    int count
            ) {
                // At exactly ten characters, a LengthFilter(10) blocks further typing. At any
                // other length the filters are cleared, so a longer pasted value can reach
                // afterTextChanged and be trimmed there.
                if (s.length() == 10) {
                    InputFilter[] filters =
                            new InputFilter[]{new InputFilter.LengthFilter(10)};
                    phoneInput.setFilters(filters);
                } else {
                    phoneInput.setFilters(new InputFilter[0]);
                }

                // Any edit dismisses an earlier error, such as the one set by showIneligibleError.
                phoneLayout.setError("");
                phoneLayout.setErrorEnabled(false);

                // Both conditions are required: exactly ten characters, and a selected option
                // stored in the button's tag.
                payButton.setEnabled(s.length() == 10 &&
                        payButton.getTag() != null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // sanitizePhone returns null once the text is ten characters or fewer. So setText
                // here re-enters the watcher only until the value stops changing; for example, +91
                // followed by ten digits becomes just those ten digits in one pass.
                String sanitizePhone = sanitizePhone(s.toString());
                if (sanitizePhone != null) {
                    phoneInput.setText(sanitizePhone);
                }
            }
        });

        // Registered before setChecked so that the field follows the box. saveMethod already
        // starts true, which matches the checked state.
        saveCheckBox.setOnCheckedChangeListener((compoundButton, b) -> saveMethod = b);
        saveCheckBox.setChecked(true);
    }

    /**
     * Clears any selection first, so every toggle leaves no card highlighted and the pay button
     * disabled.
     */
    public final View.OnClickListener headerClickListener =
            v -> {
                clearSelection();

                // Only the closing branch sends onModeClosed here; opening sends onModeOpened from
                // inside expandOptions.
                if (expanded) {
                    collapseOptions();
                    listener.onModeClosed(PaymentMode.PAY_LATER);
                } else {
                    expandOptions();
                }
            };

    public final View.OnClickListener optionClickListener =
            v -> {

                // Resets every other card's stroke before the tapped card is highlighted, so only
                // the tapped card shows the highlight.
                selectOption((PaymentOption) v.getTag());
                highlightCard((MaterialCardView) v);
                phoneLayout.setErrorEnabled(false);
                // The pay button's tag is where payClickListener and the text watcher both look
                // for the chosen option.
                payButton.setTag(v.getTag());

                if (phoneInput.getText() != null) {
                    String phone =
                            phoneInput.getText().toString();

                    // Applies the same ten-character rule as the watcher; the option half of that
                    // rule is already met because the tag was just set.
                    payButton.setEnabled(phone.length() == 10);

                } else {
                    payButton.setEnabled(false);
                }
            };

    public final View.OnClickListener payClickListener =
            v -> {
                // This listener only runs while the button is enabled. The button is enabled only
                // after an option click has set this tag, and clearSelection both disables the
                // button and clears the tag.
                PaymentOption paymentOption = (PaymentOption) v.getTag();

                // The analytics event is logged before the phone check, so it is recorded even
                // when the error branch runs.
                AnalyticsUtil.addEvent(
                        UserEvents.cfevent_payment_method_select,
                        new PayLaterEventParams(
                                PayLaterView.this,
                                paymentOption
                        )
                );

                if (phoneInput.getText() != null) {
                    String phoneNo =
                            phoneInput.getText().toString();

                    // Uses the same nick-keyed URL as the logo on the option card.
                    String imageUrl = ImageUrls.getUrlFromKey(paymentOption.getNick());

                    PaymentInitiationData paymentInitiationData =
                            new PaymentInitiationData(PaymentMode.PAY_LATER);
                    // The option's nick is used as the initiation id, while its code and sanitized
                    // name are passed as separate fields.
                    paymentInitiationData.setId(paymentOption.getNick());
                    paymentInitiationData.setName(paymentOption.getSanitizedName());
                    paymentInitiationData.setPhoneNo(phoneNo);
                    paymentInitiationData.setCode(paymentOption.getCode());
                    paymentInitiationData.setImageURL(imageUrl);
                    // Carries the checkbox state held in saveMethod.
                    paymentInitiationData.setSaveMethod(saveMethod);

                    listener.submit(paymentInitiationData);
                } else {
                    // Reached only when the field's text is null; a short but non-null phone
                    // cannot get here, because the button stays disabled.
                    phoneLayout.setError("Please Enter a valid phone no.");
                    phoneLayout.setErrorEnabled(true);
                }
            };

    /**
     * Shows the body, rotates the arrow and notifies the listener. This method is also reached
     * through expand().
     */
    private void expandOptions() {
        body.setVisibility(View.VISIBLE);
        expanded = true;
        arrow.expand();
        listener.onModeOpened(PaymentMode.PAY_LATER);
    }

    /**
     * Does not notify the listener; callers that need onModeClosed send it themselves.
     */
    private void collapseOptions() {
        body.setVisibility(View.GONE);
        expanded = false;
        arrow.collapse();
    }

    /**
     * Passing null to selectOption resets every card's stroke and disables the pay button.
     * Clearing the tag makes the watcher keep the button disabled until another option is chosen.
     */
    private void clearSelection() {
        selectOption(null);
        payButton.setTag(null);
    }

    /**
     * Compares tags by reference: every card whose option is not the selected instance loses its
     * stroke, and the selected card is left for highlightCard to stroke.
     */
    @SuppressWarnings("ConstantConditions")
    public final void selectOption(PaymentOption selected) {
        for (MaterialCardView card : optionCards) {
            if (card.getTag() != selected) {
                resetCardStroke(card);
            }
        }

        // Null means nothing is selected, so there is nothing to pay for.
        if (selected == null) {
            payButton.setEnabled(false);
        }
    }

    private void highlightCard(MaterialCardView cardView) {
        // Uses the same theme color as the icon tint and the phone box stroke.
        int color = Color.parseColor(theme.getNavigationBarBackgroundColor());
        cardView.setStrokeColor(color);
    }

    /**
     * A transparent stroke color removes the visible highlight.
     */
    private void resetCardStroke(MaterialCardView cardView) {
        cardView.setStrokeColor(
                androidx.core.content.ContextCompat.getColor(
                        cardView.getContext(),
                        android.R.color.transparent
                )
        );
    }

    /**
     * The message stays until the next phone edit or option tap, both of which clear it.
     */
    public void showIneligibleError() {
        phoneLayout.setError(
                "Phone number given not eligible for payment method"
        );
        phoneLayout.setErrorEnabled(true);
    }

    /**
     * @param phone input string
     * @return sanitized phone no, or null if no sanitization is needed
     */
    public final String sanitizePhone(String phone) {
        // Only inputs longer than ten characters are rewritten: a leading +91 is dropped,
        // otherwise a leading 0 is dropped, otherwise everything past ten characters is cut. For
        // example, twelve digits starting with 0 become eleven, and the watcher's next pass trims
        // those to ten.
        if (phone.length() > 10) {
            if (phone.startsWith("+91")) {
                return phone.substring(3);
            } else if (phone.startsWith("0")) {
                return phone.substring(1);
            } else {
                return phone.substring(0, 10);
            }
        } else {
            return null;
        }
    }

    public void reset() {
        // Does nothing when already collapsed, so a closed section keeps its state and fires no
        // callbacks.
        if (!expanded) {
            return;
        }
        clearSelection();
        collapseOptions();
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Runs expandOptions, so the listener's onModeOpened fires, but unlike a header tap this does
     * not clear the selection first.
     */
    @Override
    public void expand() {
        expandOptions();
    }
}
