/*
 * Posts a request and reads back a JSON object with statuscode and status fields, passing the
 * outcome to the listener. The shared instance is both the sender and the Volley callback target,
 * so every reply goes to the listener set by the most recent sendRequest. HTTP failures become
 * "ERROR" with a message chosen by status code, and failures are also recorded in Crashlytics.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class SimpleStatusRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "k";
    public static SimpleStatusRequest instance = null;
    public static AppSession sessionManager = null;
    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public String requestInfo = "blank";

    public SimpleStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Created on the first call only; later contexts are ignored, and sessionManager is set once
     * alongside it.
     */
    public static SimpleStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new SimpleStatusRequest(context);
            sessionManager = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes a String body; any other type throws ClassCastException.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Errors without an HTTP response, such as a timeout or no network, reach the
            // listener as a generic error.
            if (error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    // Known codes give fixed messages; others, e.g. 401, give "401 - " plus the
                    // generic message.
                    if (error.networkResponse.statusCode == 404)
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                    else if (error.networkResponse.statusCode == 500)
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                    else if (error.networkResponse.statusCode == 503)
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                    else if (error.networkResponse.statusCode == 504)
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                    else
                        listener.onResult("ERROR", error.networkResponse.statusCode + " - " + ApiConfig.genericErrorMessage);
                    if (ApiConfig.debugMode)
                        Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);

            // An exception while choosing the message reaches the listener as its text.
            listener.onResult("ERROR", e.toString());
        }
        // This is recorded for every error, handled or not, tagged with the last request's URL.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                // Both keys are required; a reply lacking either throws and reaches the listener
                // as ERROR.
                String statusCode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");
                // SUCCESS and FAILED pass on the status text; any other code, e.g. "PENDING",
                // passes its code together with the whole raw body.
                if (statusCode.equals("SUCCESS")) {
                    listener.onResult(statusCode, status);

                } else if (statusCode.equals("FAILED")) {
                    listener.onResult(statusCode, status);
                } else {
                    listener.onResult(statusCode, response);
                }
            }
        } catch (Exception e) {
            // Parse failures report ERROR and send the raw body to Crashlytics.
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        // With debugMode on, the body is logged after either outcome.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    /**
     * The listener stored here receives every later callback, including replies to earlier
     * requests still in flight.
     */
    public void sendRequest(ResponseListener listener, String url, final Map params) {
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            // The debug log uses MapUtils.mapToString, while requestInfo holds only the URL.
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        requestInfo=url;
        // 30-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
