/*
 * Handles the verify tap in a UPI bottom sheet. It hides the keyboard using the content view,
 * stores the etPhoneAndUPI text as the UPIOption's VPA, and asks the SDK's eligibility API to
 * verify it. EligibilityResultAdapter relays the answer to the caller's listener.
 */
package com.payu.ui.view.fragments;

import android.view.View;
import android.widget.EditText;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.UPIOption;
import com.payu.ui.IdRes;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.listeners.BottomSheetVerificationListener;
import com.payu.ui.model.listeners.VerificationResultListener;
import com.payu.ui.model.utils.ViewUtils;

public final class VpaVerificationClickListener implements BottomSheetVerificationListener {

    public final PaymentOptionFragment fragment;
    public final UPIOption option;

    public VpaVerificationClickListener(PaymentOptionFragment paymentOptionFragment, UPIOption option) {
        this.fragment = paymentOptionFragment;
        this.option = option;
    }

    @Override
    public void onClick(View contentView, final VerificationResultListener listener) {
        ViewUtils.INSTANCE.hideSoftKeyboardFromToken(fragment.requireActivity(), contentView);

        EditText editText = contentView != null ? (EditText) contentView.findViewById(IdRes.etPhoneAndUPI) : null;
        option.setVpa(String.valueOf(editText != null ? editText.getText() : null));
        // The category is cleared before each request. When no API layer is registered, nothing is
        // sent and the listener gets no result.
        option.setCategory(null);

        BaseApiLayer baseApiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
        if (baseApiLayer != null) {
            baseApiLayer.verifyEligibilityAPI(option, new EligibilityResultAdapter(listener));
        }
    }
}
