/*
 * Sends a remitter status request through the shared Volley queue and passes the server's status
 * code and message to the caller's ResponseListener unchanged. A caller gets the singleton from
 * getInstance and calls sendRequest, which records the listener and a crash-report label, then
 * queues a PostRequest with this object as both callbacks. A reply flows through onResponse into
 * handleResponse, and errors flow into onErrorResponse, which maps HTTP statuses to ApiConfig
 * messages. Failures on both paths are recorded in Firebase Crashlytics with lastRequest attached.
 */
package com.fenmemex.ipaydmr.ipayrequestmanager;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.Map;

import org.json.JSONObject;

public class RemitterStatusRequest implements Response.Listener, Response.ErrorListener {
    /**
     * Overwritten by each sendRequest; the shared instance delivers to the latest listener.
     */
    public ResponseListener listener;
    public Context context;
    public com.android.volley.RequestQueue requestQueue;
    public static final String logTag = "e";
    public static RemitterStatusRequest instance;
    // Last request URL and parameter names, attached to crash reports
    public String lastRequest = "blank";
    public String lastKey = "";
    public static AppSession session;

    public RemitterStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    /**
     * The context from the first call is kept for the queue and the session.
     */
    public static RemitterStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RemitterStatusRequest(context);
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
            com.android.volley.NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                if (networkResponse.data != null) {
                    int i = networkResponse.statusCode;
                    // Example: 503 gives maintenanceMessage; an unlisted status such as 400 gets
                    // genericErrorMessage.
                    if (i == 404) {
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                    } else if (i == 500) {
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                    } else if (i == 503) {
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                    } else if (i == 504) {
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                    } else {
                        listener.onResult("ERROR", ApiConfig.genericErrorMessage);
                    }

                    if (ApiConfig.debugMode) {
                        Log.e(logTag, "onErrorResponse  :: " + error.getMessage());
                    }
                }
            } else {
                // A missing networkResponse, as with a timeout, also gets the generic message.
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);
        }
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));

    }

    public void handleResponse(String response) {
        try {
            // A body of "null", "" or "[]" ends without any callback.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject objDmr = new JSONObject(response);
                String statuscode = objDmr.getString("statuscode");
                String msg = objDmr.getString("status");

                // Both branches pass the code and message through, so
                // {"statuscode":"TXN","status":"ok"} gives onResult("TXN", "ok").
                if (statuscode.equals("TXN")) {
                    listener.onResult(statuscode, msg);
                } else {
                    listener.onResult(statuscode, msg);
                }
            }
        } catch (Exception e) {
            // A missing "statuscode" or "status" lands here as "ERROR" with the exception text,
            // and Crashlytics receives the full body.
            listener.onResult("ERROR", e.toString());
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(logTag, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(logTag, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener request, String URL, Map < String, String > params) {
        listener = request;
        PostRequest volleyRequest = new PostRequest(URL, params, this, this);
        if (ApiConfig.debugMode) Log.e(logTag, URL.toString() + params.toString());

        // Keeps the URL and parameter names, such as "u[mobile]", for crash reports.
        lastRequest = URL.toString() + params.keySet().toString();
        // The first attempt waits 300000 ms and one retry is allowed, with Volley raising that
        // retry's timeout to 600000 ms through the 1.0 multiplier.
        volleyRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(300000,
                1, 1.0f));
        requestQueue.add(volleyRequest);
    }
}
