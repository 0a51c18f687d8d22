/*
 * Turns the eligibility ApiResponse from the base layer into a VerificationResult for the UI
 * listener.
 */
package com.payu.ui.view.fragments;

import com.payu.base.listeners.VerifyServiceListener;
import com.payu.base.models.ApiResponse;
import com.payu.ui.model.listeners.VerificationResultListener;
import com.payu.ui.model.models.VerificationResult;

public final class EligibilityResultAdapter implements VerifyServiceListener {

    public final VerificationResultListener listener;

    public EligibilityResultAdapter(VerificationResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void eligibilityDetails(ApiResponse response) {
        VerificationResult result = null;

        // A null status produces no result, so the listener is not called at all; otherwise the
        // status, error message and success message are passed through as they are.
        Boolean status = response.getStatus();
        if (status != null) {
            result = new VerificationResult(status, response.getErrorMessage(), response.getSuccessMessage());
        }

        if (result != null) {
            listener.onResult(result);
        }
    }
}
