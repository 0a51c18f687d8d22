/*
 * Fires once after ten seconds. If the submit is still running, it changes the progress message to
 * the delayed-confirmation text.
 */
package com.payu.otpassist.viewmodel;

import android.os.CountDownTimer;

import com.payu.otpassist.StringResources;

/**
 * Shows a delay message if the payment is still being confirmed after 10 seconds
 */
public final class SubmitTimer extends CountDownTimer {

    public final OtpAssistViewModel viewModel;

    public SubmitTimer(final OtpAssistViewModel viewModel) {
        super(10000, 1000);
        this.viewModel = viewModel;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // If the submit has already finished, the timer does nothing, so a late expiry never
        // overwrites a newer message.
        if (viewModel.submitInProgress) {
            viewModel.progressMessageLiveData.setValue(
                    viewModel.application.
                            getString(StringResources.payu_confirming_your_payment_with_delay));
        }
    }
}
