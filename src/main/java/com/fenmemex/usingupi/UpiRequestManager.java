/*
 * Sends POST requests through a shared Volley queue and turns each reply or failure into one
 * (status, result) callback on a ResponseListener. sendRequest stores the caller's listener and a
 * summary of the url and parameter names, then queues a PostRequest with this object as both
 * success and error handler. Volley then calls onResponse, which passes the body to
 * handleResponse, or it calls onErrorResponse. The listener and the summary are single fields, so
 * on a shared instance a later sendRequest replaces them, and a reply still pending for an earlier
 * call goes to the newer listener. Unusual outcomes are also recorded to Crashlytics with that
 * summary.
 */
package com.fenmemex.usingupi;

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
import com.fenmemex.utils.MapUtils;

import java.util.Map;

import org.json.JSONObject;

public class UpiRequestManager implements Response.Listener<Object>, Response.ErrorListener {
    public static final String TAG = "a";
    public static UpiRequestManager instance;
    public RequestQueue requestQueue;
    public ResponseListener resultListener;
    public Context context;
    /**
     * Holds the url directly followed by the bracketed list of parameter keys, so crash reports
     * carry key names but never parameter values; stays "blank" until the first sendRequest.
     */
    public String lastRequestInfo="blank";
    public UpiRequestManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first Context passed here is kept; later calls return the same object and ignore
     * their argument.
     */
    public static UpiRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpiRequestManager(context);
        }

        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            // With no HTTP response, such as a timeout or no connection, networkResponse is null
            // and the listener receives the generic error message.
            NetworkResponse responeCode = error.networkResponse;
            // A response that has a status but a null body also falls to the generic branch below.
            if (responeCode != null && responeCode.data != null) {
                int errorcode = responeCode.statusCode;
                if (errorcode == 404) {//not found
                    resultListener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (errorcode == 500) {
                    resultListener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (errorcode == 503) {//maintenance
                    resultListener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (errorcode == 504) {
                    resultListener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    // Unlisted codes put the number in front of the text, e.g. a 401 gives "401 "
                    // followed by the generic message.
                    resultListener.onResult("ERROR", errorcode + " " + ApiConfig.genericErrorMessage);
                }
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                resultListener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            resultListener.onResult("ERROR", e.toString());
        }
        // Runs for every error, including the no-response case, tagged with the url and parameter
        // names of the last request sent.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestInfo + " " + error.toString()));
    }

    @Override
    public void onResponse(Object responeObject) {
        String response = (String) responeObject;
        handleResponse(response);
    }

    public void handleResponse(String response) {
        String statuscodeNumber, statuscode = "";
        try {
            // These three bodies count as empty replies: the listener gets "ELSE" with the raw
            // text, the body is recorded to Crashlytics, and no JSON parsing is tried.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                resultListener.onResult("ELSE", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestInfo + " " + response));
            } else {
                JSONObject obj = new JSONObject(response);
                if (obj.has("statuscode")) {
                    statuscodeNumber = obj.getString("statuscode");
                } else {
                    statuscodeNumber = "";
                }
                if (obj.has("status")) {
                    statuscode = obj.getString("status");
                } else {
                    statuscode = "";
                }
                // statuscodeNumber holds the JSON "statuscode" text and statuscode holds "status".
                // Only the exact string SUCCESS passes the whole body on under "ORDERID".
                // Otherwise {"statuscode":"FAILED","status":"Bad token"} yields onResult("FAILED",
                // "Bad token"), and a missing key gives an empty string.
                if (statuscodeNumber.equals("SUCCESS")) {
                    resultListener.onResult("ORDERID", response);
                } else {
                    resultListener.onResult(statuscodeNumber, statuscode);
                }
            }
        } catch (Exception e) {
            // Bodies that are not a JSON object, such as plain text or an array like [1], reach
            // here through a JSONException and are reported as "ERROR" with the exception text.
            resultListener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode)
                Log.e(TAG, e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestInfo + " " + response));
        }
        // Runs after the callback on every path, including the failure paths.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener responseHandler, String url, Map<String, String> params) {
        resultListener = responseHandler;
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // Set before the request is queued so that either callback can attach it to a crash
        // report.
        lastRequestInfo=url+params.keySet().toString();
        // 30000 ms timeout, zero retries and a backoff multiplier of 0: a slow server yields a
        // single timeout error, which has no networkResponse and so maps to the generic message.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        requestQueue.add(request);
    }

}
