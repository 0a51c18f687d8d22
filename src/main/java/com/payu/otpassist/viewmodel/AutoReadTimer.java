/*
 * Counts down the time allowed on the bank page and acts only when the time runs out. At that
 * point, if no OTP submit is in progress, it asks the server to cancel the transaction, reports
 * timeout error 1006 and resets the view-model state. onTick does nothing.
 */
package com.payu.otpassist.viewmodel;

import android.os.CountDownTimer;

import com.payu.otpassist.OtpAssistState;
import com.payu.otpassist.PayUOtpAssistConfig;
import com.payu.otpassist.network.PayUNetworkData;
import com.payu.otpassist.network.PayUNetworkHandler;
import com.payu.otpassist.utils.OtpAssistUtils;

/**
 * this class runs a countDown timer for the bank page to time out
 */
public final class AutoReadTimer extends CountDownTimer {
    public final OtpAssistViewModel viewModel;

    public AutoReadTimer(final OtpAssistViewModel viewModel, long millisInFuture) {
        super(millisInFuture, 1000);
        this.viewModel = viewModel;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // If a submit is in progress, the timeout is ignored completely and the result is left to
        // that submit.
        if (!viewModel.submitInProgress) {
            if (OtpAssistUtils.isNetworkAvailable(viewModel.application)) {
                PayUOtpAssistConfig config = OtpAssistState.config;
                // When the reference id or payment URL is missing, the cancel call is skipped
                // without notice, but error 1006 is still reported.
                if (viewModel.referenceId != null
                        && config != null && config.getPaymentUrl() != null) {
                    PayUNetworkHandler payUNetworkHandler = new PayUNetworkHandler();
                    PayUNetworkData payUNetworkData = new PayUNetworkData();
                    payUNetworkData.setUrl(config.getPaymentUrl()
                            + "payuAuth?enableRetry=1&mihpayid="
                            + viewModel.referenceId + "&status=6");
                    payUNetworkData.setType("cancelTransaction");
                    viewModel.logApiRequest(
                            payUNetworkData.getUrl(), payUNetworkData.getRequest(), payUNetworkData.getRequestType());
                    // The view model itself is passed as the listener, so it receives the cancel
                    // response.
                    payUNetworkHandler.executeApi(payUNetworkData, viewModel);
                }
            } else {
                // When offline, error 1001 is reported first and then 1006, and resetState runs
                // twice.
                viewModel.resetState();
                viewModel.reportError("1001",
                        "No Internet", "cancelTransaction");
            }
            viewModel.reportError(
                    "1006",
                    "Bank page timed out, please verify with your server.",
                    "showWaitOtpTimerTransactionValidity");
            viewModel.resetState();
        }
    }
}
