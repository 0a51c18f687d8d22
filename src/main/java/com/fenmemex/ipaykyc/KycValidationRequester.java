/*
 * Sends the KYC OTP validation request as a Volley POST on a shared queue and reports the outcome
 * to a ResponseListener under a tag. One instance is created on the first getInstance call and
 * reused. Each sendRequest stores the caller's listener and URL, and Volley's callbacks on that
 * instance read them when the reply arrives. Bodies other than "null", "" and "[]" go out as
 * KYC_VALID, those three go out as ELSE, and HTTP failures become an ERROR message.
 */
package com.fenmemex.ipaykyc;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.Map;

public class KycValidationRequester implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "c";
    public static com.fenmemex.appsession.AppSession appSession;
    /**
     * Created on the first getInstance call and reused, so later contexts passed in are ignored.
     */
    public static KycValidationRequester instance;
    /**
     * Replaced by each sendRequest; a reply reaches the most recent caller, even one that sent a
     * later request.
     */
    public ResponseListener listener;
    public RequestQueue requestQueue;
    public Context context;
    /**
     * URL of the latest request, added to Crashlytics reports; it holds "blank" before any send.
     */
    public String lastRequestKey = "blank";

    public KycValidationRequester(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static KycValidationRequester getInstance(Context context) {
        if (instance == null) {
            instance = new KycValidationRequester(context);
            appSession = new com.fenmemex.appsession.AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    /**
     * Sends exactly one ERROR to the listener, then always records the failure with the last URL
     * in Crashlytics.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // Failures that come with a body get a status-specific message. Timeouts and errors
            // without a body get the generic message.
            if (networkResponse != null && networkResponse.data != null) {
                switch (networkResponse.statusCode) {
                    case 404:
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);

                        break;
                    case 500:
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);

                        break;
                    case 503:
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);

                        break;
                    case 504:
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);

                        break;
                    default:
                        // Unlisted statuses keep their code: for example, 401 becomes "401 - "
                        // followed by the generic message.
                        listener.onResult("ERROR", networkResponse.statusCode + " - " + ApiConfig.genericErrorMessage);

                        break;
                }
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            android.util.Log.e("Exception", " == " + e);
            // If building the message throws, the exception text is sent as the ERROR message.
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestKey + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {

            // For example, a body of "[]" goes out as ELSE, which the activity shows in a generic
            // alert. Any other text, even text that is not JSON, goes out as KYC_VALID. A null
            // body throws on equals and is reported as ERROR.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                listener.onResult("KYC_VALID", response);
            } else {
                listener.onResult("ELSE", response);
            }

        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestKey + " " + response));
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    /**
     * Stores the listener and URL before queuing, because both callbacks read them later.
     */
    public void sendRequest(ResponseListener listener, String url, Map jsonParams) {
        this.listener = listener;

        Request postRequest = new PostRequest(url, jsonParams, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString());
        }

        lastRequestKey = url.toString();

        // Sets a 30-second initial timeout, with Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }
}
