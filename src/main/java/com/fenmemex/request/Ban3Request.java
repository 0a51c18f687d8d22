/*
 * Posts a request on the shared Volley queue and saves a successful reply through
 * AppSession.savePaymentRequests, then notifies ApiConfig.primaryListener with the tag "BAN3". One
 * singleton handles both callbacks. Errors are only logged in debug mode and recorded in
 * Crashlytics, tagged with the URL and parameter names of the latest send.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.MapUtils;

import java.util.Map;

public class Ban3Request implements Response.Listener, Response.ErrorListener {

    public static Ban3Request instance;
    /**
     * handleResponse uses this static, so an instance made with the public constructor works only
     * after getInstance has run once.
     */
    public static AppSession appSession;
    public static final String TAG = Ban3Request.class.getSimpleName();

    public Context context;
    public RequestQueue requestQueue;
    /**
     * Shows "blank" in crash reports until sendRequest sets it; afterwards it takes the form URL
     * followed by the bracketed key list, e.g. "U[a, b]".
     */
    public String requestKey = "blank";


    public Ban3Request(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static Ban3Request getInstance(Context context) {
        if (instance == null) {
            instance = new Ban3Request(context);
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

        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + error.toString()));

    }

    /**
     * If savePaymentRequests throws, the primary listener is skipped and the reply text is
     * recorded with the request key.
     */
    public void handleResponse(String response) {
        try {
            appSession.savePaymentRequests(response);
            ActionListener2 actionListener = ApiConfig.primaryListener;
            // Fixed empty arguments; only the "BAN3" tag tells the listener which data changed.
            if (actionListener != null)
                actionListener.onOperatorSelected(null, null, "BAN3", "", "");

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + response));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }

        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {
        PostRequest postRequest = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode)
            Log.e(TAG, url + MapUtils.mapToString(params));

        // Overwritten on every send, so a crash report names the most recent request even if an
        // earlier one failed.
        requestKey = url + params.keySet().toString();

        // 30-second timeout per attempt, with Volley's default retries and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
