/*
 * Counts down the OTP entry window. Every second it posts the remaining seconds as a UI event, and
 * at the end it turns on retry and shows the submit-OTP status.
 */
package com.payu.otpassist.viewmodel;

import android.os.CountDownTimer;

import com.payu.otpassist.StringResources;

/**
 * Counts down the OTP entry window, updating the prompt every second
 */
public final class OtpSubmitTimer extends CountDownTimer {

    public final OtpAssistViewModel viewModel;

    public OtpSubmitTimer(final OtpAssistViewModel viewModel, long j) {
        super(j, 1000);
        this.viewModel = viewModel;
    }

    @Override
    public void onTick(long j) {
        // j / 1000 drops the remainder, so 9,999 ms left is shown as 9 seconds.
        viewModel.uiEventLiveData
                .setValue(
                        viewModel.application.getString(
                                StringResources.payu_tap_to_enter_otp, (j / 1000)));
    }

    @Override
    public void onFinish() {
        viewModel.retryLiveData.setValue(true);
        viewModel.updateStatus(viewModel.application.getString(StringResources.payu_submit_otp));
    }
}
