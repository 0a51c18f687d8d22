/*
 * Sends bill-plan POST requests through the app-wide Volley queue and routes each reply back to
 * the ResponseListener that asked for it. getInstance keeps one instance per process and, on that
 * first call only, creates the static AppSession that parses replies. sendRequest records the
 * listener and a url-plus-keys summary, then queues the request. Its callbacks restore that
 * request's listener into the shared field before delegating to onResponse or onErrorResponse.
 * Successful bodies go to the session tagged "B", and network or parsing failures reach the
 * listener as "ERROR" and are recorded in Crashlytics.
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

public class BillPlanProvider implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "g";
    /**
     * Built lazily on the first getInstance call; later calls return it and ignore the context
     * they pass.
     */
    public static BillPlanProvider instance;
    public RequestQueue requestQueue;
    public static AppSession appSession;
    public ResponseListener listener;
    public Context context;
    public String lastRequestInfo="blank";

    public BillPlanProvider(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static BillPlanProvider getInstance(Context context) {
        // Not synchronized; the instance and the static appSession are created together only here,
        // so handleResponse relies on getInstance having run at least once.
        if (instance == null) {
            instance = new BillPlanProvider(context);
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
            // The listener is set to the caller of the request being answered before this runs.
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
            appSession.processPlanResponse("B", response, listener);
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            // The crash report carries the whole response body and the request summary, not the
            // caught exception itself.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestInfo+" "+response));
            if (ApiConfig.debugMode)
                Log.e(TAG, e.toString());
        }

        if (ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }


    public void sendRequest(final ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        Request<String> request = new PostRequest(url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Restoring the field matters because a later sendRequest may have replaced it
                // before this reply arrives.
                BillPlanProvider.this.listener = listener;
                BillPlanProvider.this.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BillPlanProvider.this.listener = listener;
                BillPlanProvider.this.onErrorResponse(error);
            }
        });
        if(ApiConfig.debugMode)
            Log.e(TAG, url.toString()+params.toString());

        // Stored so crash reports for this request can carry its url and parameter names.
        lastRequestInfo = url.toString()+ params.keySet().toString();
        // A 10000 ms timeout with one retry allows at most two attempts before the error listener
        // fires.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
