/*
 * Reacts to every edit of the wallet fragment's phone or UPI field. beforeTextChanged saves the
 * old text into fragment.phoneInput. afterTextChanged then resets the view model's validity flags
 * and sets them again by payment flow state and payment type. It also filters UPI handle
 * suggestions against the saved text and keeps the cursor at the end when one character was
 * appended. All state lives in the fragment and its EmailViewModel, whose LiveData values drive
 * the screen.
 */
package com.payu.ui.view.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.payu.base.models.BnplOption;
import com.payu.base.models.EMIOption;
import com.payu.base.models.InternalConfig;
import com.payu.base.models.PaymentFlowState;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentState;
import com.payu.base.models.PaymentType;
import com.payu.ui.ColorRes;
import com.payu.ui.DrawableIds;
import com.payu.ui.StringIds;
import com.payu.ui.model.utils.Utils;
import com.payu.ui.model.utils.ViewUtils;
import com.payu.ui.viewmodel.EmailViewModel;
import com.payu.ui.viewmodel.PaymentTypeSwitchMap;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.c0;
import kotlin.text.z;

public final class PaymentInputWatcher implements TextWatcher {

    public final WalletFragment fragment;

    public PaymentInputWatcher(WalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Without a view model the flag updates are skipped, and the UPI block below is skipped
        // too because its type check then sees null; only the cursor step runs.
        if (fragment.walletViewModel != null) {
            EmailViewModel viewModel = fragment.walletViewModel;
            String input = String.valueOf(s);
            // Each edit first clears the selected option and the verified, phone-valid and
            // info-text flags, so an earlier verification is dropped on any change to the text.
            InternalConfig.INSTANCE.setPaymentOptionSelected(false);
            viewModel.isInputVerified.setValue(Boolean.FALSE);
            viewModel.isVpaEntered.setValue(Boolean.TRUE);
            viewModel.isPhoneNumberValid.setValue(Boolean.FALSE);
            viewModel.isInfoTextVisible.setValue(Boolean.FALSE);
            // isTextEdited is computed before enteredText is overwritten, so it is true when an
            // earlier input was already stored.
            viewModel.isTextEdited = viewModel.enteredText != null;
            viewModel.enteredText = input;

            PaymentFlowState flowState = viewModel.paymentFlowState;
            PaymentState paymentState = flowState != null ? flowState.getPaymentState() : null;
            // stateIndex is -1 without a flow state, otherwise the switch-map entry for the
            // state's ordinal; only entries 1 to 4 have branches, and any other value keeps the
            // flags as reset above.
            int stateIndex = paymentState == null
                    ? -1
                    : PaymentTypeSwitchMap.$SwitchMap$com$payu$base$models$PaymentState[paymentState.ordinal()];

            if (stateIndex == 1) {
                PaymentType paymentType = viewModel.paymentType;
                int typeIndex = -1;
                if (paymentType != null) {
                    typeIndex = PaymentTypeSwitchMap.$SwitchMap$com$payu$base$models$PaymentType[paymentType.ordinal()];
                }
                // typeIndex follows the same scheme for the payment type: 1 validates the text as
                // a phone number, while 3 and 4 hand it to onEligibilityInput.
                if (typeIndex == 1) {
                    viewModel.isInputValid.setValue(Utils.INSTANCE.isValidPhoneNumber(input));
                } else if (typeIndex == 2) {
                    // Several flags in this branch are set more than once and observers end with
                    // the last value, so isInputValid finally reflects isValidPhoneNumber(input),
                    // not the '@' check.
                    viewModel.isVpaEntered.setValue(Boolean.FALSE);
                    if (c0.R0(input).toString().length() > 0) {
                        viewModel.errorText.setValue("");
                        viewModel.isVpaEntered.setValue(Boolean.FALSE);
                        viewModel.isInputValid.setValue(!c0.T(input, '@', false, 2, null));
                        viewModel.isMobileNumberInput.setValue(!c0.T(input, '@', false, 2, null) && Utils.INSTANCE.isValidNumber(input));
                        viewModel.showHandleSuggestions.setValue(Boolean.FALSE);
                        if (Utils.INSTANCE.isValidPhoneNumber(input)) {
                            viewModel.isPhoneNumberValid.setValue(Boolean.TRUE);
                            viewModel.isPhoneNumberComplete.setValue(Boolean.TRUE);
                        }
                    } else {
                        viewModel.isMobileNumberInput.setValue(Boolean.FALSE);
                    }
                    viewModel.showHandleSuggestions.setValue(Boolean.FALSE);
                    viewModel.isInputValid.setValue(Utils.INSTANCE.isValidPhoneNumber(input));
                } else if (typeIndex == 3) {
                    // Only the first entry of paymentOptionList is considered, and only when it is
                    // an EMIOption; its isEligible value is passed along with the text.
                    PaymentOption firstOption = viewModel.paymentOptionList != null ? viewModel.paymentOptionList.get(0) : null;
                    EMIOption emiOption = firstOption instanceof EMIOption ? (EMIOption) firstOption : null;
                    if (emiOption != null) {
                        viewModel.onEligibilityInput(emiOption, input, emiOption.isEligible());
                    }
                } else if (typeIndex == 4) {
                    PaymentOption paymentOption = viewModel.paymentOption;
                    BnplOption bnplOption = paymentOption instanceof BnplOption ? (BnplOption) paymentOption : null;
                    if (bnplOption != null) {
                        // A BNPL option with a null eligibility flag is skipped, so
                        // onEligibilityInput is not called for it.
                        Boolean eligible = bnplOption.isEligible();
                        if (eligible != null) {
                            viewModel.onEligibilityInput(bnplOption, input, eligible);
                        }
                    }
                }
            } else if (stateIndex == 2) {
                // With SI params present, the field only needs a non-empty c0.R0 result. A
                // supported-VPA info text is shown in payu_color_0065ff, and suggestions follow
                // the '@' check.
                if (Utils.INSTANCE.getSIParams() != null) {
                    viewModel.isInputValid.setValue(c0.R0(input).toString().length() > 0);
                    viewModel.infoText.setValue(viewModel.context.getString(StringIds.payu_vpa_supported_text));
                    viewModel.isInfoTextVisible.setValue(Boolean.TRUE);
                    viewModel.infoTextColor.setValue(ColorRes.payu_color_0065ff);
                    viewModel.showHandleSuggestions.setValue(c0.T(input, '@', false, 2, null));
                } else {
                    // Without SI params, an empty c0.R0 result only clears isMobileNumberInput;
                    // the closing two setValue calls then decide showHandleSuggestions and
                    // isInputValid for both cases.
                    viewModel.isVpaEntered.setValue(Boolean.FALSE);
                    if (c0.R0(input).toString().length() > 0) {
                        viewModel.errorText.setValue("");
                        viewModel.isVpaEntered.setValue(c0.T(input, '@', false, 2, null));
                        viewModel.isInputValid.setValue(c0.T(input, '@', false, 2, null));
                        viewModel.isMobileNumberInput.setValue(Boolean.FALSE);
                        viewModel.showHandleSuggestions.setValue(c0.T(input, '@', false, 2, null));
                    } else {
                        viewModel.isMobileNumberInput.setValue(Boolean.FALSE);
                    }
                    viewModel.showHandleSuggestions.setValue(c0.T(input, '@', false, 2, null));
                    viewModel.isInputValid.setValue(c0.R0(input).toString().length() > 0);
                }
            } else if (stateIndex == 3) {
                // Works as in the previous state, except that non-empty text also sets
                // isMobileNumberInput from the '@' check and isValidNumber, and can mark the phone
                // number valid and complete.
                Utils utils = Utils.INSTANCE;
                if (utils.getSIParams() != null) {
                    viewModel.isInputValid.setValue(c0.R0(input).toString().length() > 0);
                    viewModel.infoText.setValue(viewModel.context.getString(StringIds.payu_vpa_supported_text));
                    viewModel.isInfoTextVisible.setValue(Boolean.TRUE);
                    viewModel.infoTextColor.setValue(ColorRes.payu_color_0065ff);
                    viewModel.showHandleSuggestions.setValue(c0.T(input, '@', false, 2, null));
                } else {
                    viewModel.isVpaEntered.setValue(Boolean.FALSE);
                    if (c0.R0(input).toString().length() > 0) {
                        viewModel.errorText.setValue("");
                        viewModel.isVpaEntered.setValue(c0.T(input, '@', false, 2, null));
                        viewModel.isInputValid.setValue(c0.T(input, '@', false, 2, null));
                        viewModel.isMobileNumberInput.setValue(!c0.T(input, '@', false, 2, null) && utils.isValidNumber(input));
                        viewModel.showHandleSuggestions.setValue(c0.T(input, '@', false, 2, null));
                        if (utils.isValidPhoneNumber(input)) {
                            viewModel.isPhoneNumberValid.setValue(Boolean.TRUE);
                            viewModel.isPhoneNumberComplete.setValue(Boolean.TRUE);
                        }
                    } else {
                        viewModel.isMobileNumberInput.setValue(Boolean.FALSE);
                    }
                    viewModel.showHandleSuggestions.setValue(c0.T(input, '@', false, 2, null));
                    viewModel.isInputValid.setValue(c0.R0(input).toString().length() > 0);
                }
            } else if (stateIndex == 4) {
                // This state only checks the text as a phone number; isInputValid and the
                // suggestion flag keep whatever values they already had.
                viewModel.isVpaEntered.setValue(Boolean.FALSE);
                viewModel.isPhoneNumberValid.setValue(Utils.INSTANCE.isValidPhoneNumber(input));
            }
        }
        // The handle-suggestion stage runs only for UPI and restyles the row first, resetting its
        // background and stroke colour on every edit.
        if ((fragment.walletViewModel != null ? fragment.walletViewModel.paymentType : null) == PaymentType.UPI) {
            View phoneNumberRow = fragment.phoneNumberRow;
            if (phoneNumberRow != null) {
                phoneNumberRow.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext);
            }
            ViewUtils.INSTANCE.updateStrokeColor(fragment.requireContext(), fragment.phoneNumberRow, ColorRes.payu_color_338f9dbd);
            if (fragment.walletViewModel != null) {
                String currentText = String.valueOf(s);
                // domain holds the text from before this edit, and index is the c0.j0 position of
                // '@' in the new text.
                String domain = fragment.phoneInput;
                int index = c0.j0(currentText, '@', 0, false, 6, null);
                if (c0.U(currentText, "@", false, 2, null)) {
                    // Matches are gathered in a separate list before filteredHandles is cleared,
                    // because the narrowing loop reads filteredHandles itself and changing it
                    // during iteration would fail.
                    ArrayList<String> queryList = new ArrayList<String>();
                    final int finalIndex = c0.j0(currentText, '@', 0, false, 6, null);
                    String finalCurrentText;
                    if (c0.U(String.valueOf(currentText), "@", false, 2, null)) {
                        int lastIndexOfMobile = finalIndex;
                        finalCurrentText = currentText.substring(lastIndexOfMobile);
                        // While the user keeps typing, narrow the current suggestions; otherwise search all handles
                        if (String.valueOf(currentText).length() >= domain.length() && z.O(currentText, domain, false, 2, null)) {
                            Iterator<String> it = fragment.walletViewModel.filteredHandles.iterator();
                            while (it.hasNext()) {
                                String item = it.next();
                                if (z.O(item, finalCurrentText, false, 2, null)) {
                                    queryList.add(item);
                                }
                            }
                        } else {
                            Iterator<String> it = fragment.walletViewModel.upiHandles.iterator();
                            while (it.hasNext()) {
                                String item = it.next();
                                if (z.O(item, finalCurrentText, false, 2, null)) {
                                    queryList.add(item);
                                }
                            }
                        }

                    }
                    // filteredHandles is replaced with the matches, and suggestions show only
                    // while at least one handle matched.
                    fragment.walletViewModel.filteredHandles.clear();
                    fragment.walletViewModel.filteredHandles.addAll(queryList);
                    fragment.walletViewModel.showHandleSuggestions.setValue(queryList.size() > 0);

                    // When the part of the text from index onward is itself one of the matches,
                    // the view model is told the handle matched. The cursor then moves to the end
                    // if the text before the last character equals the old text, or if the z.O
                    // check against the old text passes.
                    if (queryList.contains(String.valueOf(currentText).subSequence(index, currentText.length()).toString())) {
                        fragment.walletViewModel.onHandleMatched(currentText);
                        if (String.valueOf(currentText).subSequence(0, String.valueOf(currentText).length() - 1).toString()
                                .equals(domain) ||
                                z.O(currentText, domain, false, 2, null)) {
                            fragment.walletViewModel.cursorPosition.setValue(String.valueOf(s).length());
                        }
                    }

                }
            }
        }

        // Keep the cursor at the end when a single character was appended
        String text = String.valueOf(s);
        // An empty text returns here, which also keeps subSequence from being asked for a negative
        // end.
        if (text.length() == 0) {
            return;
        }
        // Example: old text "abc" and new text "abcd" give "abc", equal to phoneInput, so the
        // selection moves to 4; a deletion or a middle insert leaves the cursor alone.
        if (text.subSequence(0, text.length() - 1).toString().equals(fragment.phoneInput)) {
            EditText phoneNumberEditText = fragment.phoneNumberEditText;
            if (phoneNumberEditText != null) {
                phoneNumberEditText.setSelection(text.length());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before each edit, so phoneInput holds the previous text when afterTextChanged reads
        // it.
        fragment.phoneInput = String.valueOf(s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
