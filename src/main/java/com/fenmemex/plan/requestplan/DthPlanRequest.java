/*
 * Posts a request through the app's shared Volley queue and gives the raw reply, unparsed, to a
 * ResponseListener. One static instance serves every caller: sendRequest stores the listener and a
 * request summary, then Volley calls onResponse or onErrorResponse, and both report through that
 * stored listener. A reply arrives as "DTHH" with the body untouched, an empty one as "ELSE" and
 * failures as "ERROR".
 */
package com.fenmemex.plan.requestplan;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

public class DthPlanRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "b";
    /**
     * Shared by every caller; because listener lives on this one object, a reply goes to whichever
     * listener the most recent sendRequest stored, even if it answers an earlier request.
     */
    public static DthPlanRequest instance;
    public static AppSession session;
    public RequestQueue requestQueue;
    public Context context;
    public ResponseListener listener;
    /**
     * Holds the request URL plus parameter names only, set by sendRequest and attached to
     * Crashlytics reports; it stays "blank" until the first request is sent.
     */
    public String requestInfo = "blank";

    public DthPlanRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    //Returns the single instance of this class, creates one if it does not already exist.
    public static DthPlanRequest getInstance(Context context) {
        // Only the first call creates the object and the session; later calls return it unchanged
        // and ignore the context they pass.
        if (instance == null) {
            instance = new DthPlanRequest(context);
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
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // Errors without a network response, such as timeouts or no connection, get the
            // generic error message.
            if (networkResponse != null && networkResponse.data != null) {
                int statusCode = networkResponse.statusCode;
                // Each known status maps to its own configured message; any other code is prefixed
                // to the generic one, e.g. 403 gives "403 - " followed by the generic message.
                switch (statusCode) {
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
                        listener.onResult("ERROR", statusCode + " - " + ApiConfig.genericErrorMessage);
                        break;
                }
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Recorded for every error, after any callback, with the URL and parameter names as
        // context.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // Only these three exact bodies count as empty; whitespace or any other text, even
            // invalid JSON, is passed on as a "DTHH" result.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "No Record Found!");
            } else {

                listener.onResult("DTHH", response);

            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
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
        // A 30 second timeout with zero retries, so a timed-out request fails straight to
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        requestQueue.add(request);
    }

}
