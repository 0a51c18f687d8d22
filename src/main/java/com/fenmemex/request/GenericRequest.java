/*
 * Posts a request on the shared Volley queue and stores a reply with content through
 * AppSession.saveSettings. The outcome is kept only in AppSession or in Crashlytics, which
 * receives every network error tagged with requestKey. Debug mode adds log lines for the request,
 * the reply and the errors that carry a server response.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

public class GenericRequest implements Response.Listener, Response.ErrorListener {

    public static GenericRequest instance;
    /**
     * Set once, with the first instance; handleResponse relies on it, so getInstance must have run
     * before any reply arrives.
     */
    public static AppSession appSession;
    public static final String TAG = GenericRequest.class.getSimpleName();

    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * URL plus the bracketed parameter names of the latest send, e.g. "U[a, b]".
     */
    public String requestKey = "blank";


    public GenericRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static GenericRequest getInstance(Context context) {
        if (instance == null) {
            instance = new GenericRequest(context);
            appSession = new AppSession(context);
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
            // networkResponse is present only when the server answered, so only those errors get
            // the debug log line, while every error is recorded below.
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // Replies that are the text "null", are empty, or are an empty JSON array are skipped;
            // for example, a reply of "[]" saves nothing and leaves the earlier settings in place.
            if (!response.equals("null") && !response.isEmpty() && !response.equals("[]")) {
                appSession.saveSettings(response);
            }
        } catch (Exception e) {
            // A save failure records the raw reply text together with the request key.
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + response));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }

        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response.toString());
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        PostRequest postRequest = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode)
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));

        requestKey = url.toString() + params.keySet().toString();

        // 30-second timeout per attempt, with Volley's default retries and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
