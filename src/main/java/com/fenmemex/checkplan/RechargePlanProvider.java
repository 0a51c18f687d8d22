/*
 * Posts recharge-plan requests through the app-wide Volley queue and hands each reply to the
 * ResponseListener that asked for it. getInstance builds a single instance and, only at that
 * moment, the static AppSession that parses replies. sendRequest stores the caller's listener both
 * in the shared field and in a final local, and the request's callbacks copy the local back into
 * the field before calling onResponse or onErrorResponse. Replies are parsed by the session under
 * the tag "R". Network and parsing failures reach the listener as "ERROR" and are logged to
 * Crashlytics with the request's url and parameter names.
 */
package com.fenmemex.checkplan;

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

public class RechargePlanProvider implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "i";
    public static RechargePlanProvider instance;
    public RequestQueue requestQueue;
    public static AppSession appSession;
    public ResponseListener listener;
    public Context context;
    public String lastRequestInfo="blank";

    public RechargePlanProvider(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy and unsynchronized; later calls return the first instance and ignore their context
     * argument.
     */
    public static RechargePlanProvider getInstance(Context context) {
        if (instance == null) {
            instance = new RechargePlanProvider(context);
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
            // Reports to the listener of the request that failed.
            listener.onResult("ERROR", error.toString());
        }catch (Exception e){
            Log.e("Exception"," == "+ e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestInfo+" "+error.toString()));
    }


    // The session parses the raw response and notifies the listener.
    public void handleResponse(String response) {
        try {
            appSession.processPlanResponse("R", response, listener);
        } catch (Exception e) {
            // Parsing failures reach the listener as "ERROR"; the crash report carries the whole
            // response body, not the exception.
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestInfo+" "+response));
            if (ApiConfig.debugMode)
                Log.e(TAG, e.toString());
        }

        if (ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }


    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        // The anonymous callbacks need a final reference, and it keeps this request's listener
        // even if another sendRequest overwrites the field first.
        final ResponseListener requestListener = listener;
        Request<String> request = new PostRequest(url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                RechargePlanProvider.this.listener = requestListener;
                RechargePlanProvider.this.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RechargePlanProvider.this.listener = requestListener;
                RechargePlanProvider.this.onErrorResponse(error);
            }
        });
        if(ApiConfig.debugMode)
        Log.e(TAG, url.toString()+params.toString());
        // Only parameter names are kept for crash reports; the debug log above prints the values
        // too.
        lastRequestInfo = url.toString()+ params.keySet().toString();
        // A 10000 ms timeout with one retry means at most two attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
