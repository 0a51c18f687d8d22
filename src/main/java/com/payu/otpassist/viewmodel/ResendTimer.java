/*
 * Waits fifteen seconds, then posts the resend-OTP message to resultLiveData. OTP input is turned
 * back on at that point only if resend attempts remain.
 */
package com.payu.otpassist.viewmodel;

import android.os.CountDownTimer;
import android.util.Log;

import com.payu.otpassist.StringResources;

/**
 * class for enabling the resend option once 15 seconds have passed.
 */
public final class ResendTimer extends CountDownTimer {
    public final OtpAssistViewModel viewModel;

    public ResendTimer(final OtpAssistViewModel viewModel) {
        super(15000, 1000);
        this.viewModel = viewModel;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        Log.v("okhttp", "Enable it");
        // When resendAttempts is zero or less, input is left as it was, but the resend message is
        // still posted.
        if (viewModel.resendAttempts > 0) {
            viewModel.otpInputEnabledLiveData.setValue(true);
        }
        viewModel.resultLiveData.setValue(viewModel.application.
                getString(StringResources.payu_otp_resend_otp));
    }
}
