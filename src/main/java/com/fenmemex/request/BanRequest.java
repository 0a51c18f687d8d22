/*
 * Posts a request through the shared Volley queue and stores the raw reply body in the app session
 * as bank details. It then signals ApiConfig.primaryListener with the tag "BAN1". One instance is
 * kept per process through getInstance, which also creates the static session that the reply
 * handler writes to. Failures are only logged and sent to Crashlytics; no caller listener hears
 * about either outcome.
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

public class BanRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "e1";
    /**
     * getInstance creates both instance and session, and only on its first call; later calls
     * ignore their context argument.
     */
    public static BanRequest instance = null;
    public static AppSession session;

    public Context context;
    public RequestQueue requestQueue;
    public String lastRequest = "blank";

    public BanRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static BanRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BanRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
        // The report text joins lastRequest, which holds the URL plus the parameter names of the
        // latest postRequest, with the Volley error.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    @Override
    public void onResponse(Object response) {
        handleBanResponse((String) response);
    }

    public void handleBanResponse(String response) {

        try {

            // The body is stored exactly as received, and no parsing or emptiness check runs
            // first. session is set only by getInstance, so getInstance must have run before a
            // reply arrives.
            session.saveBankDetails(response);

            if (ApiConfig.primaryListener != null) {
                ApiConfig.primaryListener.onOperatorSelected(null, null, "BAN1", "", "");
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, ex.toString());
            }
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    public void postRequest(ResponseListener listener, String url, Map params) {

        Request sr = new PostRequest(url, params, this,
                this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        lastRequest = url + params.keySet().toString();
        // The first attempt times out after 30 s, with Volley's default of one retry and a backoff
        // multiplier of 1, so the retry waits 60 s (30000 + 30000 × 1).
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sr);

    }

}
