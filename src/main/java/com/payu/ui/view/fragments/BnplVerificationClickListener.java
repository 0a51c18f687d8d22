/*
 * Handles the verify tap in a BNPL bottom sheet. It hides the keyboard, copies the etPhoneAndUPI
 * field into the BnplOption as its phone number, and sends that option to the SDK's eligibility
 * API. The API gets an EligibilityVerifier built from the fragment and the caller's listener.
 */
package com.payu.ui.view.fragments;

import android.view.View;
import android.widget.EditText;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.BnplOption;
import com.payu.ui.IdRes;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.listeners.BottomSheetVerificationListener;
import com.payu.ui.model.listeners.VerificationResultListener;
import com.payu.ui.model.utils.ViewUtils;

public final class BnplVerificationClickListener implements BottomSheetVerificationListener {

    public final PaymentOptionFragment fragment;
    public final BnplOption option;

    public BnplVerificationClickListener(PaymentOptionFragment paymentOptionFragment, BnplOption option) {
        this.fragment = paymentOptionFragment;
        this.option = option;
    }

    @Override
    public void onClick(View contentView, VerificationResultListener listener) {
        ViewUtils.INSTANCE.hideSoftKeyboard(fragment.requireActivity());

        EditText editText = contentView != null ? (EditText) contentView.findViewById(IdRes.etPhoneAndUPI) : null;
        // With no content view or no field, String.valueOf receives null and the phone number is
        // set to the text "null".
        option.setPhoneNumber(String.valueOf(editText != null ? editText.getText() : null));

        BaseApiLayer baseApiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
        // When no API layer is registered, no request is sent and the listener is never called.
        if (baseApiLayer != null) {
            baseApiLayer.verifyEligibilityAPI(option, new EligibilityVerifier(fragment, listener));
        }
    }
}
