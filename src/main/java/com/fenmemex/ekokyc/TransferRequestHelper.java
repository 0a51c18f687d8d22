/*
 * Posts a parameter map through the shared Volley queue and reports the result to a
 * ResponseListener as a (code, message) pair. sendRequest saves the listener and URL, sets a
 * 30-second, single-retry policy and queues a PostRequest whose callbacks are this object. A
 * parsed reply maps to "302", "876" or "ELSE". HTTP failures and parse errors map to "ERROR", and
 * each failure is also recorded in Crashlytics, prefixed with the last URL. getInstance shares one
 * instance, so listener and lastRequest reflect the latest call.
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
import com.fenmemex.utils.MapUtils;

import java.util.Map;

import org.json.JSONObject;

public class TransferRequestHelper implements Response.Listener, Response.ErrorListener {

// Constants and variables
public static final String LOG_TAG = TransferRequestHelper.class.getSimpleName();
public Context context;
public static TransferRequestHelper instance;
public RequestQueue requestQueue;
public ResponseListener listener;

public static AppSession session;

/**
 * Holds only the URL of the latest request, never its parameters; it stays "blank" until
 * sendRequest runs.
 */
public String lastRequest = "blank";

// Singleton pattern

public static TransferRequestHelper getInstance(Context context) {
        // The first Context passed is the one kept; session is assigned only here, alongside that
        // first instance.
        if (instance == null) {
        instance = new TransferRequestHelper(context);
        session = new AppSession(context);
        }
        return instance;
        }

public TransferRequestHelper(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
        }

@Override
public void onResponse(Object obj) {
        // A non-String result throws ClassCastException here, before handleResponse's own try
        // block can catch it.
        String response = (String) obj;
        handleResponse(response);
        }

@Override
public void onErrorResponse(VolleyError error) {
        try {
            // Errors without a network response, such as timeouts, get the generic error message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // 404, 500, 503 and 504 get dedicated ApiConfig messages; e.g. a 403 produces "403
                // - " plus the generic message.
                if (error.networkResponse.statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (error.networkResponse.statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (error.networkResponse.statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (error.networkResponse.statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    int statusCode = error.networkResponse.statusCode;
                    listener.onResult("ERROR", statusCode + " - " + ApiConfig.genericErrorMessage);
                }
                if (ApiConfig.debugMode) {
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR",e.toString());
        }
        // Every error is recorded, prefixed with the last request's URL.
        FirebaseCrashlytics.getInstance().recordException((Throwable)new Exception(lastRequest
                + " " + error.toString()));
        }

public void handleResponse(String response) {
        try {
        // These three literal bodies bypass JSON parsing and pass the raw text as the "ELSE"
        // message; a null body throws here and is reported as ERROR.
        if (response.equals("null") || response.equals("") || response.equals("[]")) {
        // EMPTY OR BAD RESPONSE
        listener.onResult("ELSE", response);
        } else {
        JSONObject jsonObject = new JSONObject(response);
        // getString throws JSONException if any of the four keys is absent, turning the reply into
        // an ERROR callback and a Crashlytics record of the body.
        String status = jsonObject.getString("status");
        String message = jsonObject.getString("message");
        String responseTypeId = jsonObject.getString("response_type_id");
        String responseStatusId = jsonObject.getString("response_status_id");

        // Two different shapes both yield "876": status "876" with type "0", and status "0" with
        // type "876", each with status id "0". Any other combination, e.g. status "302" with
        // status id "0", is "ELSE".
        if (status.equals("302") && responseTypeId.equals("-1") && responseStatusId.equals("1")) {
        listener.onResult("302", message);
        } else if (status.equals("876") && responseTypeId.equals("0") && responseStatusId.equals("0")) {
        listener.onResult("876", message);
        }

        else if (status.equals("0") && responseTypeId.equals("876") && responseStatusId.equals("0")) {
            listener.onResult("876", message);
        }

                else {
        listener.onResult("ELSE", message);
        }
        }

        } catch (Exception e) {
        listener.onResult("ERROR",e.toString());
        if (ApiConfig.debugMode) {
        Log.e(LOG_TAG, e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException((Throwable)new Exception(lastRequest
                + " " + response));
        }

        if (ApiConfig.debugMode) {
        Log.e(LOG_TAG, "Response  :: " + response);
        }
        }

public void sendRequest(ResponseListener listenerObj, String url, Map<String, String> params) {

        listener = listenerObj;

        Request stringRequest = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
        // The debug log goes through MapUtils; the crash-report prefix below is the URL alone.
        Log.e(LOG_TAG, url + MapUtils.mapToString(params));
        }
        // Only the URL is kept for crash records; the parameters never reach Crashlytics.
        lastRequest = url;

        int TIMEOUT_PERIOD = 30000;
        // One retry with multiplier 1.0: Volley adds the current timeout times the multiplier on
        // retry, so attempts wait 30000 ms and then 60000 ms.
        int MAX_RETRIES = 1;

        //Defining retry policy
        RetryPolicy retryPolicy = new DefaultRetryPolicy(TIMEOUT_PERIOD, MAX_RETRIES, (float) 1.0);

        //Setting retry policy to string request
        stringRequest.setRetryPolicy(retryPolicy);

        requestQueue.add(stringRequest);

        }

}
