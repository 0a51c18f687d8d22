/*
 * Sends POST requests through a shared Volley queue and reports each outcome to a ResponseListener
 * as a (code, message) pair. sendRequest stores the listener and URL in fields, builds a
 * PostRequest with this object as both callbacks, and queues it with a retry policy. A reply body
 * goes through handleResponse, which yields "1317", "1282", "ELSE" or "ERROR". Failures go through
 * onErrorResponse, which yields "ERROR" with a message chosen by HTTP status. Both paths send
 * failures to Crashlytics. One instance is shared through getInstance, so listener and lastRequest
 * always hold what the latest sendRequest set.
 */
package com.fenmemex.ekokyc;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.Map;

import org.json.JSONObject;

public class KycRequestHelper implements Response.Listener, Response.ErrorListener {

    // Application constants and variables
    public static final String LOG_TAG = KycRequestHelper.class.getSimpleName();
    /**
     * URL of the latest sendRequest call, used as the prefix of every Crashlytics record; it reads
     * "blank" until a request is sent.
     */
    public String lastRequest = "blank";
    public Context context;
    public static KycRequestHelper instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public static AppSession session;

    // Singleton instance method
    public static KycRequestHelper getInstance(Context context) {
        // Only the first caller's Context is kept, and the session is created only together with
        // that first instance; later calls get the same object whatever Context they pass.
        if (instance == null) {
            instance = new KycRequestHelper(context);
            session = new AppSession(context);
        }
        return instance;
    }

    // Constructor
    public KycRequestHelper(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the body arrives as a String; any other type throws ClassCastException
        // here, outside handleResponse's try block.
        String result = (String) response;
        handleResponse(result);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error with no network response (timeout, no connection) sends the generic error
        // message to the listener.
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // Handle specific HTTP errors
                int errorCode = error.networkResponse.statusCode;
                // Known statuses map to fixed ApiConfig messages; any other, e.g. 401, is sent as
                // "401 - " followed by the generic message.
                if (errorCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (errorCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (errorCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (errorCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", errorCode + " - " + ApiConfig.genericErrorMessage);
                }
                // Log error in debug mode
                if (ApiConfig.debugMode) {
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Recorded for every error, handled or not, tagged with the last request's URL.
        FirebaseCrashlytics.getInstance().recordException((Throwable)new Exception(lastRequest
                + " " + error.toString()));
    }

    // Handle response
    public void handleResponse(String response) {
        try {
            // The literal bodies "null", "" and "[]" skip parsing and reach the listener as "ELSE"
            // with the raw body; a null body throws at this line and ends up as ERROR in the
            // catch.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                JSONObject jsonObject = new JSONObject(response);
                // All four keys must exist: getString throws JSONException on a missing key, which
                // becomes an ERROR callback with the exception text plus a Crashlytics record of
                // the raw body.
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                String responseTypeId = jsonObject.getString("response_type_id");
                String responseStatusId = jsonObject.getString("response_status_id");

                // Only the exact triple matches, e.g. status "0", type "1317", status id "0" falls
                // through to ELSE with its message.
                if (status.equals("0") && responseTypeId.equals("1317") && responseStatusId.equals("-1")) {
                    listener.onResult("1317", message);
                } else if (status.equals("0") && responseTypeId.equals("1282") && responseStatusId.equals("-1")) {
                    listener.onResult("1282", message);
                }  else {
                    listener.onResult("ELSE", message);
                }
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) Log.e(LOG_TAG, e.toString());
            FirebaseCrashlytics.getInstance().recordException((Throwable)new Exception(lastRequest + " " + response));
        }
        // Log response in debug mode
        if (ApiConfig.debugMode) Log.e(LOG_TAG, "Response  :: " + response);
    }

    // Send HTTP request
    public void sendRequest(ResponseListener listenerObj, String url, Map<String, String> params) {
        // Overwritten on each call, so a reply to an earlier request that is still pending goes to
        // the newest listener.
        listener = listenerObj;
        Request stringRequest = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) Log.e(LOG_TAG, url.toString() + params.toString());

        lastRequest = url.toString();

        int timeoutPeriod = 30000;
        // 30000 ms first timeout, one retry, backoff multiplier 1.0; Volley grows the timeout by
        // its own size times the multiplier, so the retry may wait 60000 ms before a timeout
        // reaches onErrorResponse.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutPeriod, 1, (float) 1.0);
        stringRequest.setRetryPolicy(retryPolicy); // For timeout

        requestQueue.add(stringRequest);
    }
}
