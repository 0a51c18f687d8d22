/*
 * Performs one poll of the transaction status check each time its timer fires. Static fields of
 * CheckTxnStatusApi hold the state shared between runs. Each run counts one attempt and gives up
 * with error 1005 after 90 attempts, and from time to time it schedules a hash refresh on the main
 * thread. When a hash is present, the run reads the merchant key and txnid from the config's
 * form-encoded post data and checks them. It then posts the stored JSON payload with an HMAC
 * authorization header, and TxnStatusListener handles the reply. With no hash, the run waits a few
 * times before reporting error 1001.
 */
package com.payu.otpassist.apis;

import android.os.Handler;
import android.os.Looper;

import com.payu.otpassist.OtpAssistState;
import com.payu.otpassist.PayUOtpAssistConfig;
import com.payu.otpassist.models.ErrorResponse;
import com.payu.otpassist.models.Environment;
import com.payu.otpassist.models.UrlType;
import com.payu.otpassist.network.PayUNetworkData;
import com.payu.otpassist.network.PayUNetworkHandler;
import com.payu.otpassist.viewmodel.OtpAssistViewModel;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimerTask;

import kotlin.text.c0;

/**
 * TimerTask class
 * executes the status call of check payment status api
 */
public final class StatusPollTask extends TimerTask {

    /**
     * Responsible for making "Status call"
     * Called on every run of the parent timer
     */
    @Override
    public void run() {
        CheckTxnStatusApi api = CheckTxnStatusApi.INSTANCE;
        // Generate another hash at the 23rd and every 23rd run of the api call
        if (CheckTxnStatusApi.maxAttempts != 0 && CheckTxnStatusApi.maxAttempts % 23 == 0) {
            String hash = CheckTxnStatusApi.generatedHash;
            if (hash != null && !hash.isEmpty()) {
                Handler handler = new Handler(Looper.getMainLooper());
                // With the 500 ms delay, this run still polls with the current hash. reset then
                // clears the hash and asks generateHash for a new one, and any run that finds it
                // empty goes to the waiting branch.
                handler.postDelayed(StatusPollTask::reset, 500);
            }
        }

        CheckTxnStatusApi.maxAttempts++;
        // The increment comes first, so runs 1 to 90 may poll and run 91 reports the timeout.
        if (CheckTxnStatusApi.maxAttempts > 90) {
            // Timing out from the API
            api.handleError(1005, "Api is timed-out");
            return;
        }
        String generatedHash = CheckTxnStatusApi.generatedHash;
        if (generatedHash != null && !generatedHash.isEmpty()) {
            PayUOtpAssistConfig config = OtpAssistState.config;
            String postData;
            // A missing config or missing post data becomes an empty string, which gives no params
            // and therefore error 1002.
            if (config == null || (postData = config.getPostData()) == null) {
                postData = "";
            }
            // Split the post data into its key/value pairs
            HashMap<String, String> params = new HashMap<>();
            StringTokenizer tokenizer = new StringTokenizer(postData, "&");
            while (tokenizer.hasMoreTokens()) {
                String[] pair = (String[]) c0.G0(tokenizer.nextToken(), new String[]{"="}, false, 0, 6, null)
                        .toArray(new String[0]);
                if (pair.length != 0) {
                    String name = pair[0];
                    if (name != null) {
                        // A token whose split gives only one part maps its name to an empty
                        // string, and when a name appears twice the last token wins.
                        params.put(name, pair.length > 1 ? pair[1] : "");
                    }
                }
            }
            ErrorResponse error;
            CharSequence key = params.get("key");
            // The key is checked before txnid, so when both are missing only 1002 is reported.
            if (key != null && key.length() != 0) {
                CharSequence txnId = params.get("txnid");
                if (txnId != null && txnId.length() != 0) {
                    error = null;
                } else {
                    error = new ErrorResponse();
                    error.code = 1003;
                    error.message = "TxnId is null or empty, please verify.";
                }
            } else {
                error = new ErrorResponse();
                error.code = 1002;
                error.message = "Merchant key is null or empty, please verify.";
            }
            if (error != null) {
                api.handleError(error.code, error.message);
                return;
            }
            if (OtpAssistState.config != null) {
                PayUNetworkData data = new PayUNetworkData();
                PayUOtpAssistConfig currentConfig = OtpAssistState.config;
                boolean isProduction = currentConfig != null && currentConfig.isProduction();
                Environment environment = Environment.SECURE;
                UrlType urlType = UrlType.PAYMENT_URL;
                String baseUrl;
                // Because environment is fixed to SECURE, production polls use the secure host and
                // all other polls use the test host.
                if (isProduction) {
                    switch (environment) {
                        case SECURE:
                            baseUrl = "https://secure.gateway.example/";
                            break;
                        default:
                            baseUrl = "https://info.gateway.example/";
                            break;
                    }
                } else {
                    baseUrl = "https://test.gateway.example/";
                }
                data.setUrl(baseUrl.concat("sdk/transaction"));
                String payload = CheckTxnStatusApi.txnJsonPayload;
                data.setRequest(payload == null ? "" : payload);
                data.setTimeOut(5L);
                data.setContentType("application/json");
                data.setRequestType("POST");
                HashMap<String, String> headers = new HashMap<>();
                String date = CheckTxnStatusApi.requestDate;
                headers.put("date", date != null ? date : "");
                // The header names date as the signed header, and its value comes from
                // requestDate, which defaults to an empty string.
                headers.put("authorization",
                        "hmac username=\"" + key
                                + "\", algorithm=\"sha512\", headers=\"date\", signature=\""
                                + CheckTxnStatusApi.generatedHash + "\"");
                data.setHeaders(headers);
                PayUNetworkHandler networkHandler = new PayUNetworkHandler();
                OtpAssistViewModel viewModel = CheckTxnStatusApi.viewModel;
                if (viewModel != null) {
                    viewModel.logApiRequest(data.getUrl(), data.getRequest(), data.getRequestType());
                }
                // Each request gets its own new TxnStatusListener.
                networkHandler.executeApi(data, new TxnStatusListener());
            }
        } else {
            // Wait for the hash for up to 5 more runs
            if (CheckTxnStatusApi.attemptCount < 5) {
                // Runs 1 to 5 without a hash only increase the count, and the sixth reports 1001
                // unless reset has set the count back to zero.
                CheckTxnStatusApi.attemptCount++;
            } else {
                api.handleError(1001, "Hash is null or empty, please verify.");
            }
        }
    }

    /**
     * Reset the values
     * Generate another new hash
     */
    public static void reset() {
        CheckTxnStatusApi.attemptCount = 0;
        CheckTxnStatusApi.generatedHash = null;
        // maxAttempts is left unchanged, so the overall 90-run limit keeps counting across hash
        // refreshes.
        CheckTxnStatusApi.INSTANCE.generateHash(CheckTxnStatusApi.txnJsonPayload);
    }
}
