/*
 * Fills the nested list of one expanded EMI bank. Each EmiDetailInfo becomes either a plan row
 * with a radio button or a single card-entry form row. Picking a plan stores its index in
 * selectedPosition and calls cardEmiListener.onOptionChanged, which in EmiBankAdapter adds the
 * card row or sends it a new amount. The previous and new plan rows are then rebound so only one
 * radio stays checked. The card row shows its form only once a plan is selected. Its pay button
 * stays disabled until validateForm passes, and then hands the typed card data plus the chosen
 * scheme's months to cardEmiListener.onOptionPicked. A listener must be set with
 * setCardEmiListener before any plan is clicked.
 */
package com.cashfree.pg.ui.hidden.checkout.adapter;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.hidden.network.response.models.config.EmiOption;
import com.cashfree.pg.core.hidden.network.response.models.config.Scheme;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EMIViewType;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EmiDetailInfo;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EmiPlan;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.IEmiInfo;
import com.cashfree.pg.core.hidden.utils.CardType;
import com.cashfree.pg.core.hidden.utils.CardUtil;
import com.cashfree.pg.ui.LayoutIds;
import com.cashfree.pg.ui.ViewIds;
import com.cashfree.pg.ui.hidden.checkout.subview.AmountTextUtil;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.EmiModeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class EmiDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final CFTheme theme;
    /**
     * Held as passed in, not copied, so items the caller adds to this list show up after a notify.
     */
    public final List<EmiDetailInfo> emiDetailInfos;
    public final EmiOption emiOption;
    public final String orderCurrency;
    /**
     * -1 means no plan picked yet. Otherwise it is a row index, also used as an index into
     * emiOption's schemes.
     */
    public int selectedPosition = -1;
    public com.cashfree.pg.ui.hidden.checkout.subview.payment.EmiModeView.EmiCallbacks.EmiSelectionListener cardEmiListener;

    public EmiDetailAdapter(CFTheme theme, EmiOption emiOption, List<EmiDetailInfo> emiDetailInfos, String orderCurrency) {
        this.theme = theme;
        this.emiOption = emiOption;
        this.emiDetailInfos = emiDetailInfos;
        this.orderCurrency = orderCurrency;
    }

    public void setCardEmiListener(com.cashfree.pg.ui.hidden.checkout.subview.payment.EmiModeView.EmiCallbacks.EmiSelectionListener cardEmiListener) {
        this.cardEmiListener = cardEmiListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns only the two ordinals, so every non-plan type gets the
        // card-entry layout.
        if(viewType == EMIViewType.EMIPlan.ordinal()){
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.cf_dialog_item_emi_option_info, parent, false);
            return new EmiPlanViewHolder(itemView, theme);
        }else {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.cf_item_payment_mode_card_emi, parent, false);
            return new EmiCardViewHolder(itemView, theme);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both the view type and the payload are read from the list at the holder's current
        // adapter position.
        final int verifiedPosition = holder.getAdapterPosition();
        EMIViewType viewType = emiDetailInfos.get(verifiedPosition).getEmiViewType();
        IEmiInfo emiCardInfo = emiDetailInfos.get(verifiedPosition).getEmiInfo();

        switch (viewType){
            case EMIPlan:
                EmiPlan emiPlan = (EmiPlan) emiCardInfo;
                EmiPlanViewHolder emiPlanViewHolder = (EmiPlanViewHolder) holder;
                emiPlanViewHolder.bindScheme(emiPlan.getScheme());
                // Rebinding sets the radio from selectedPosition each time, so a recycled plan
                // holder never keeps a stale check.
                emiPlanViewHolder.getRadioButton().setChecked(verifiedPosition == selectedPosition);
                setPlanClickListener(emiPlanViewHolder);
                break;
            case EMICard:
                EmiCardViewHolder emiCardViewHolder = (EmiCardViewHolder) holder;
                // Before any plan is picked, the card row is bound without showing its form or
                // setting a pay action.
                if (selectedPosition > -1) {
                    if(emiCardViewHolder.getBodyLayout().getVisibility() != View.VISIBLE){
                        holder.itemView.setActivated(true);
                        emiCardViewHolder.getBodyLayout().setVisibility(View.VISIBLE);
                    }

                    // The scheme is looked up by selectedPosition, so plan rows must sit at the
                    // same indexes as emiOption's schemes. For example, the third plan row (index
                    // 2) uses schemes.get(2).
                    Scheme scheme = emiOption.getSchemes().get(selectedPosition);
                    updateCardAmount(emiCardViewHolder, scheme.getTotalAmount());
                    emiCardViewHolder.getPayButton().setOnClickListener(v->
                            cardEmiListener.onOptionPicked(createCardDetails(emiCardViewHolder, scheme.getMonths()))
                    );
                }
                break;
        }
    }

    /**
     * Expects the date field in MM/YY form: "08/27" splits into month "08" and year "27".
     * validateForm enables the pay button only for a 5-character date that passes
     * CardUtil.isValidDateInMMYY.
     */
    public EmiModeView.EmiOptionInfo createCardDetails(EmiCardViewHolder emiCardViewHolder, int months) {
        String expiry = emiCardViewHolder.getDateInput().getText().toString();
        String[] split = expiry.split("/");
        String expiryMonth = split[0];
        String expiryYear = split[1];
        String cardHolderName = emiCardViewHolder.getHolderInput().getText().toString();
        // The number is cleaned by CardUtil before it is sent, as the input holds the
        // display-formatted number.
        String cardNumber = CardUtil.getCardNumberSanitised(emiCardViewHolder.getNumberInput().getText().toString());
        String cvv = emiCardViewHolder.getCvvInput().getText().toString();
        EmiModeView.EmiOptionInfo cardUserInfo = new EmiModeView.EmiOptionInfo(cardHolderName, cardNumber,expiryMonth, expiryYear, cvv, emiOption.getNick(), months);
        return cardUserInfo;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A Double payload comes from EmiBankAdapter when the card row already exists; only the
        // pay amount is redrawn, keeping typed card fields and listeners in place.
        if (!payloads.isEmpty() && holder instanceof EmiCardViewHolder) {
            if(payloads.get(0) instanceof Double){
                updateCardAmount((EmiCardViewHolder) holder, (Double) payloads.get(0));
            }
        } else {
            // With no payload, or a non-card holder, the base class falls through to the full
            // two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Currency formatting and the button label are left to AmountTextUtil, using this adapter's
     * order currency and theme.
     */
    public final void updateCardAmount(EmiCardViewHolder emiCardViewHolder, double totalAmount) {
        MaterialButton payButton = emiCardViewHolder.getPayButton() == null ? null : emiCardViewHolder.getPayButton();
        // Logic to update the total amount in the UI
        AmountTextUtil.setPayAmount(payButton, orderCurrency, totalAmount, theme);
    }

    public final void setPlanClickListener(EmiPlanViewHolder emiPlanViewHolder) {
        // The position is captured at bind time; a later rebind after list changes replaces this
        // listener with a fresh index.
        final int verifiedPosition = emiPlanViewHolder.getAdapterPosition();
        emiPlanViewHolder.getRadioButton().setOnClickListener(v->{
            int prevCheckedPosition = selectedPosition;
            selectedPosition = verifiedPosition;
            // The bank listener runs before the rebinds below, so on the first pick the card row
            // is appended first. The selectedPosition > -1 check in the card branch then holds for
            // that row.
            cardEmiListener.onOptionChanged(emiOption, verifiedPosition);
            // Rebinding old and new rows unchecks the previous radio. For example, with 0 selected
            // and row 2 clicked, rows 0 and 2 rebind and only row 2 matches selectedPosition.
            notifyItemChanged(prevCheckedPosition);
            notifyItemChanged(selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return emiDetailInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        EmiDetailInfo emiDetailInfo = emiDetailInfos.get(position);
        // EMIPlan is the default, so only an EMICard item yields the card view type.
        EMIViewType viewType = EMIViewType.EMIPlan;
        switch (emiDetailInfo.getEmiViewType()){
            case EMICard:
                viewType = EMIViewType.EMICard;
                break;
            default:
                break;
        }

        return viewType.ordinal();
}

    public static class EmiPlanViewHolder extends RecyclerView.ViewHolder{
        public final CFTheme theme;
        public final AppCompatTextView planText, monthText, interestText, costText;
        public final AppCompatRadioButton radioButton;

        public EmiPlanViewHolder(@NonNull View itemView, CFTheme theme){
            super(itemView);
            this.theme = theme;
            planText = itemView.findViewById(ViewIds.emi_plan_tv);
            monthText = itemView.findViewById(ViewIds.emi_month_tv);
            interestText = itemView.findViewById(ViewIds.emi_interest_tv);
            costText = itemView.findViewById(ViewIds.emi_cost_tv);
            radioButton = itemView.findViewById(ViewIds.emi_selected_rb);

            //Set radio button drawable color
            setStrokeColors();
        }

        private void setStrokeColors() {
            // Define the colors
            int enabledColor = Color.parseColor(theme.getNavigationBarBackgroundColor());
            int disabledColor = Color.GRAY;

            // Define the color states
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_checked },
                    new int[] { -android.R.attr.state_checked },
            };

            // Define the tint colors for the radio button
            int[] colors = new int[] {
                    enabledColor,
                    disabledColor,
            };

            // Create a ColorStateList
            ColorStateList colorStateList = new ColorStateList(states, colors);

            // Set the button tint on the radio button
            CompoundButtonCompat.setButtonTintList(radioButton, colorStateList);
        }

        public void bindScheme(Scheme scheme) {
            // Each value is shown through %s as its plain toString, with no currency symbol or
            // rounding applied.
            planText.setText(String.format("%s", scheme.getEmiAmount()));
            monthText.setText(String.format("%s", scheme.getMonths()));
            interestText.setText(String.format("%s", scheme.getInterest()));
            costText.setText(String.format("%s", scheme.getTotalAmount()));
        }

        public AppCompatRadioButton getRadioButton() {
            return radioButton;
        }
    }

    public static class EmiCardViewHolder extends RecyclerView.ViewHolder{
        public final CFTheme theme;

        public final LinearLayoutCompat bodyLayout;
        public final TextInputLayout holderLayout, numberLayout, dateLayout, cvvLayout;
        public final TextInputEditText holderInput, numberInput, dateInput, cvvInput;
        public final ImageView typeIcon;
        public final MaterialButton payButton;

        // Validation steps, one per form field
        public final int stepCardHolder = 1;
        public final int stepCardNumber = 2;
        public final int stepCardDate = 3;
        /**
         * stepCardCvv is never compared inside showErrorsForStep, so focusing the CVV field checks
         * all three fields before it.
         */
        public final int stepCardCvv = 4;

        public EmiCardViewHolder(@NonNull View itemView, CFTheme theme){
            super(itemView);
            this.theme = theme;

            bodyLayout = itemView.findViewById(ViewIds.ll_card_info_body);
            holderLayout = itemView.findViewById(ViewIds.til_card_holder);
            holderInput = itemView.findViewById(ViewIds.tie_card_holder);
            numberLayout = itemView.findViewById(ViewIds.til_card_number);
            numberInput = itemView.findViewById(ViewIds.tie_card_number);
            typeIcon = itemView.findViewById(ViewIds.iv_card_type);
            dateLayout = itemView.findViewById(ViewIds.til_card_date);
            dateInput = itemView.findViewById(ViewIds.tie_card_date);
            cvvLayout = itemView.findViewById(ViewIds.til_card_cvv);
            cvvInput = itemView.findViewById(ViewIds.tie_card_cvv);

            payButton = itemView.findViewById(ViewIds.btn_card);

            // The pay button starts disabled and the card-type icon hidden, before any watcher is
            // attached.
            resetErrors();
            setStrokeColors();
            setFocusListeners();
            setupListeners();
        }

        private void setStrokeColors() {
            // Define the colors
            int enabledColor = Color.parseColor(theme.getNavigationBarBackgroundColor());
            int disabledColor = Color.GRAY;

            // Define the color states
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_enabled }, // enabled
                    new int[] { -android.R.attr.state_enabled }, // disabled
            };

            // Define the hint text colors
            int[] colors = new int[] {
                    enabledColor,
                    disabledColor
            };

            // Create a ColorStateList
            ColorStateList colorStateList = new ColorStateList(states, colors);

            // Set the box stroke and hint colors on the input layouts
            holderLayout.setBoxStrokeColor(enabledColor);
            holderLayout.setHintTextColor(colorStateList);
            numberLayout.setBoxStrokeColor(enabledColor);
            numberLayout.setHintTextColor(colorStateList);
            dateLayout.setBoxStrokeColor(enabledColor);
            dateLayout.setHintTextColor(colorStateList);
            cvvLayout.setBoxStrokeColor(enabledColor);
            cvvLayout.setHintTextColor(colorStateList);
        }

        private void resetErrors() {
            payButton.setEnabled(false);
            typeIcon.setVisibility(View.GONE);
            holderLayout.setErrorEnabled(false);
            numberLayout.setErrorEnabled(false);
            dateLayout.setErrorEnabled(false);
            cvvLayout.setErrorEnabled(false);
        }

        public LinearLayoutCompat getBodyLayout() {
            return bodyLayout;
        }

        public TextInputLayout getHolderLayout() {
            return holderLayout;
        }

        public TextInputLayout getNumberLayout() {
            return numberLayout;
        }

        public TextInputLayout getDateLayout() {
            return dateLayout;
        }

        public TextInputLayout getCvvLayout() {
            return cvvLayout;
        }

        public ImageView getTypeIcon() {
            return typeIcon;
        }

        public TextInputEditText getHolderInput() {
            return holderInput;
        }

        public TextInputEditText getNumberInput() {
            return numberInput;
        }

        public TextInputEditText getDateInput() {
            return dateInput;
        }

        public TextInputEditText getCvvInput() {
            return cvvInput;
        }

        public MaterialButton getPayButton() {
            return payButton;
        }

        /**
         * The button is disabled first, and each failed check returns early, so it ends enabled
         * only if every field passes.
         */
        public final void validateForm() {
            payButton.setEnabled(false);
            // The name needs at least 3 non-space characters once trimmed.
            if (holderInput.getText() == null || holderInput.getText().toString().trim().length() < 3) {
                return;
            }

            // Most cards need 16 digits after cleaning. An Amex with 15 or a Diners Club card with
            // 14 passes through isAmexOrDiners instead.
            if ((numberInput.getText() == null || CardUtil.getCardNumberSanitised(numberInput.getText().toString()).length() < 16) && !isAmexOrDiners()) { // 16
                return;
            }

            if (dateInput.getText() == null) {
                return;
            }

            String expiry = dateInput.getText().toString();
            // The date must be exactly 5 characters, as in "MM/YY", and CardUtil must accept it as
            // MM/YY.
            if (expiry.length() != 5 || !CardUtil.isValidDateInMMYY(expiry)) { // 5
                return;
            }

            // At least 3 non-space characters are needed for the CVV.
            if (cvvInput.getText() == null || cvvInput.getText().toString().trim().length() < 3) { // 3
                return;
            }
            payButton.setEnabled(true);
        }

        public final void showErrorsForStep(int validationStep) {
            // Errors are shown only for fields before the one that just got focus, and checking
            // stops when the loop reaches that field. For example, focusing the date field (step
            // 3) checks the name and the number but not the date.
            if (validationStep != stepCardHolder) { // 1
                if (holderInput.getText() == null || holderInput.getText().toString().trim().length() < 3) { // 3
                    showHolderRequired();
                }
            } else {
                return;
            }

            if (validationStep != stepCardNumber) { // 2
                if ((numberInput.getText() == null || CardUtil.getCardNumberSanitised(numberInput.getText().toString()).length() < 16) && !isAmexOrDiners()) { // 16
                    showNumberInvalid();
                }
            } else {
                return;
            }

            // A missing or short date shows the format hint and stops; only a full 5-character
            // date can get the invalid-date error.
            if (validationStep != stepCardDate) { // 3
                if (dateInput.getText() == null) {
                    showExpiryRequired();
                    return;
                }
                String expiry = dateInput.getText().toString();
                if (expiry.length() != 5) { // 5
                    showExpiryRequired();
                    return;
                }

                if (!CardUtil.isValidDateInMMYY(expiry)) {
                    showInvalidExpiry();
                }
            }
        }

        /**
         * The card type is taken from the raw input, while the length is counted on the cleaned
         * number. An Amex passes with 15 or more digits, and a Diners Club card with 14 or more.
         */
        public final boolean isAmexOrDiners() {
            String cardNo = numberInput.getText().toString();
            boolean isAmexCard = CardUtil.getCardType(cardNo) ==
                    CardType.AMEX && CardUtil.getCardNumberSanitised(numberInput.getText().toString()).length() >= 15; // 15
            boolean isDinersCard = CardUtil.getCardType(cardNo) ==
                    CardType.DINERSCLUB && CardUtil.getCardNumberSanitised(numberInput.getText().toString()).length() >= 14; // 14

            return isDinersCard || isAmexCard;
        }

        public final void showHolderRequired() {
            holderLayout.setError("Enter card holder's name.");
            holderLayout.setErrorEnabled(true);
        }

        public final void showNumberInvalid() {
            numberLayout.setError("Enter a valid card number.");
            numberLayout.setErrorEnabled(true);
        }

        public final void showExpiryRequired() {
            dateLayout.setError("Expiry in MM/YY.");
            dateLayout.setErrorEnabled(true);
        }

        public final void showInvalidExpiry() {
            dateLayout.setError("Enter valid date in MM/YY.");
            dateLayout.setErrorEnabled(true);
        }

        /**
         * The holder field has no focus listener, as step 1 has no earlier fields to check.
         */
        public final void setFocusListeners() {
            numberInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    showErrorsForStep(stepCardNumber);
                }
            });
            dateInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    showErrorsForStep(stepCardDate);
                }
            });
            cvvInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    showErrorsForStep(stepCardCvv);
                }
            });
        }

        public final void setupListeners() {
            addHolderWatcher();
            addNumberWatcher();
            addDateWatcher();
            addCvvWatcher();
        }

        public final void addHolderWatcher() {
            holderInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit hides the field's error at once; errors come back only through
                    // showErrorsForStep on a later focus change.
                    holderLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    revalidate(EmiCardViewHolder.this);
                }
            });
        }

        public final void addNumberWatcher() {
            numberInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    numberLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The card-type icon is updated on every change, before formatting runs, so it
                    // follows the typed prefix even while digits are being spaced.
                    String source = s.toString();
                    CardUtil.CardFormatResult cardFormatResult =
                            CardUtil.getCardNumberFormatted(source, numberInput.getSelectionStart());
                    CardType cardType = CardUtil.getCardType(source);
                    if (cardType.getFrontResource() == null) {
                        typeIcon.setVisibility(View.GONE);
                    } else {
                        typeIcon.setImageResource(cardType.getFrontResource());
                        typeIcon.setVisibility(View.VISIBLE);
                    }

                    // Writing the formatted text re-enters this watcher. The form is validated on
                    // the pass where CardUtil reports no further change.
                    if (cardFormatResult.isUpdated()) {
                        numberInput.setText(cardFormatResult.getFormattedNumber());
                        numberInput.setSelection(cardFormatResult.getCursorPosition());
                    } else {
                        revalidate(EmiCardViewHolder.this);
                    }

                }
            });
        }

        public final void addDateWatcher() {
            // A one-element array lets the anonymous watcher keep the text from beforeTextChanged
            // until afterTextChanged.
            final String[] before = new String[1];
            dateInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    before[0] = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    dateLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A slash is added only when the text grows to exactly 2 characters. Typing
                    // "1" then "2" gives "12/" with the cursor at 3. Deleting from "12/" to "12"
                    // adds no slash, since the text shrank. The setText call re-enters this
                    // watcher with "12/", and that pass revalidates.
                    if (before[0].length() < s.length() && s.length() == 2) {
                        dateInput.setText(s + "/");
                        dateInput.setSelection(3);
                    } else {
                        revalidate(EmiCardViewHolder.this);
                    }
                }
            });
        }

        public final void addCvvWatcher() {
            cvvInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cvvLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    revalidate(EmiCardViewHolder.this);
                }
            });
        }

        /**
         * Every field watcher funnels through here, so the pay button's state is recomputed after
         * each edit.
         */
        public static void revalidate(EmiDetailAdapter.EmiCardViewHolder emiCardViewHolder) {
            emiCardViewHolder.validateForm();
        }
    }

}
