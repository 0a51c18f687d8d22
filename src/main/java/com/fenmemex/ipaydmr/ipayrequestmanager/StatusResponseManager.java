/*
 * Posts a request through the shared Volley queue and reports the reply's statuscode and status
 * text straight to a ResponseListener, keeping no state from the body. Callers get the single
 * instance from getInstance and call sendRequest, which stores the listener for the callbacks
 * Volley makes later. HTTP failures become "ERROR" with a message chosen from ApiConfig by status
 * code.
 */
package com.fenmemex.ipaydmr.ipayrequestmanager;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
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

import org.json.JSONObject;

public class StatusResponseManager implements Response.Listener, Response.ErrorListener {


    /**
     * One per process; the context passed to the first getInstance call is the one kept.
     */
    public static StatusResponseManager instance = null;
    public static final String TAG = "k";
    public Context context;

    public RequestQueue requestQueue;
    public static AppSession appSession;
    public ResponseListener listener;
    /**
     * Holds only the URL of the last request, without parameter names, and is put in front of
     * Crashlytics reports.
     */
    public String lastRequest = "blank";

    public StatusResponseManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static StatusResponseManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatusResponseManager(context);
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
            // With no HTTP response the listener gets the generic error message.
            if (error.networkResponse != null && error.networkResponse.data != null) {

                // Any other status code, such as 401, gets the generic message.
                if (error.networkResponse.statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (error.networkResponse.statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (error.networkResponse.statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (error.networkResponse.statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", ApiConfig.genericErrorMessage);
                }
                if (ApiConfig.debugMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }

        } catch (Exception e) {
            // If a listener call in the try throws, the listener is called again here with the
            // generic message.
            e.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+error.toString()));
    }


    public void handleResponse(String str) {
        JSONObject jsonObject;
        try {
            // Empty, "null" or "[]" bodies give the listener no callback, although the debug log
            // still prints them.
            if (!str.equals("null") && !str.equals("") && !str.equals("[]")) {
                jsonObject = new JSONObject(str);

                String status = jsonObject.getString("statuscode");
                String status_msg = jsonObject.getString("status");

                // Every statuscode, success or not, is passed through as is, e.g.
                // {"statuscode":"ERR","status":"x"} gives onResult("ERR", "x"); a missing key ends
                // in ERROR.
                listener.onResult(status, status_msg);


            }

        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            // The full body goes into the report so the reply that failed to parse can be
            // inspected.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+str));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG,"Response  :: " + str);
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {

        listener = responseListener;
        PostRequest stringRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG,url.toString() + params.toString());
        // Unlike the other managers in this package, the summary leaves out parameter names.
        lastRequest = url.toString();
        // One retry; the first attempt allows 300000 ms, and Volley's backoff makes the retry
        // allow 600000 ms.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

}
