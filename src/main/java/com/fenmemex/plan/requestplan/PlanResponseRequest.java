/*
 * Posts a request and passes the server's raw reply to the ResponseListener as "SUCCESS". A
 * network error, an empty body and an exception while handling the reply are all reported the same
 * way, as "SUCCESS_DUMM" with "No Record Found!", so callers get no "ERROR" status from here. As
 * in the sibling request classes, one static instance carries the listener set by the latest
 * sendRequest.
 */
package com.fenmemex.plan.requestplan;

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

import java.util.Map;

public class PlanResponseRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "a";

    public static PlanResponseRequest instance;
    public static AppSession session;
    public RequestQueue requestQueue;
    public Context context;
    public ResponseListener listener;
    public String requestInfo = "blank";

    public PlanResponseRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    //Returns the single instance of this class, creates one if it does not already exist.
    public static PlanResponseRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PlanResponseRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Status codes are not inspected and, unlike the other plan requests, network errors are
        // not sent to Crashlytics.
        listener.onResult("SUCCESS_DUMM", "No Record Found!");
    }

    public void handleResponse(String response) {
        try {
            // Same three empty forms as elsewhere; any other body, even non-JSON, is forwarded
            // unchanged.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("SUCCESS_DUMM", "No Record Found!");
            } else {

                listener.onResult("SUCCESS", response);

            }
        } catch (Exception e) {
            listener.onResult("SUCCESS_DUMM", "No Record Found!");
            // Only exceptions in handling, such as a null body, reach Crashlytics, tagged with
            // requestInfo and the body.
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, Map parameters) {
        this.listener = listener;
        Request request = new PostRequest(url, parameters, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + parameters.toString());
        }
        requestInfo = url.toString() + parameters.keySet().toString();
        // Times out at 30 seconds, then retries once with a 60 second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        requestQueue.add(request);

    }

}
