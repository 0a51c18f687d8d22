/*
 * Posts a request and passes the reply body through without parsing it. Any body other than
 * "null", "" or "[]" goes to the listener under "DIS", and those three go under "ELSE". Network
 * errors reach the listener as the Volley error's text and, unlike the sibling request classes,
 * are not sent to Crashlytics; this class keeps no lastRequest.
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

public class DisputeRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "f";
    public static DisputeRequest instance = null;
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Each postRequest call replaces this field, so a reply is delivered to whichever listener was
     * set last.
     */
    public ResponseListener listener;

    public DisputeRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static DisputeRequest getInstance(Context context) {
        if (instance == null) {
            instance = new DisputeRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    @Override
    public void onResponse(Object response) {
        handleDisputeResponse((String) response);
    }

    public void handleDisputeResponse(String response) {

        try {

            // The body is never parsed here; interpreting it is left to the listener.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                listener.onResult("DIS", response);
            } else {
                listener.onResult("ELSE", response);
            }

        } catch (Exception ex) {
            // Since this class has no lastRequest, the raw body is attached as a Crashlytics log
            // line before the exception is recorded.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(ex);
            listener.onResult("ERROR", ex.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, ex.toString());
            }
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    public void postRequest(ResponseListener listener, String url, Map params) {

        this.listener = listener;
        Request sr = new PostRequest(url, params, this,
                this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // The timeout is 30 s with zero retries and a backoff of 0, so Volley sends this POST once
        // and reports a timeout as an error instead of resending it.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0f));
        requestQueue.add(sr);

    }

}
