/*
 * Posts a request and turns the JSON reply into a tag for the listener. A statuscode of SUCCESS
 * gives "UPDATE" with the server's status text, FAILED gives "FAILED" with the status text, any
 * other statuscode becomes the tag with the whole reply, and an empty-looking reply gives "ELSE".
 * HTTP errors map to fixed ApiConfig messages under "ERROR". Both HTTP errors and parse failures
 * are recorded in Crashlytics under requestKey, which holds the URL and parameter names of the
 * latest send.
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

import org.json.JSONObject;

public class StatusRequest implements Response.Listener, Response.ErrorListener {

    public static StatusRequest instance;
    public static AppSession appSession;
    public static final String TAG = StatusRequest.class.getSimpleName();

    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public String requestKey = "blank";


    public StatusRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The static appSession is set only with the first instance; later calls ignore their context
     * and return the same object.
     */
    public static StatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new StatusRequest(context);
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
            NetworkResponse response = error.networkResponse;
            // An error without a network response, such as a timeout or no connection, gives the
            // listener the generic error message.
            if (response != null && response.data != null) {
                // 404, 500, 503 and 504 have fixed messages; any other code is put before the
                // generic one, so 502 gives "502 - " plus ApiConfig.genericErrorMessage.
                if (response.statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (response.statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (response.statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (response.statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", response.statusCode + " - " + ApiConfig.genericErrorMessage);
                }

                // The debug line is written only for errors that carried a server response.
                if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // Exceptions thrown by the listener above are caught here, and the listener is called
            // again with the exception text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject object = new JSONObject(response);
                // getString throws if either key is missing, which turns the reply into an "ERROR"
                // result.
                String statuscode = object.getString("statuscode");
                String status = object.getString("status");
                // SUCCESS is renamed to "UPDATE"; any other code becomes the tag itself, so a
                // statuscode of "PENDING" gives the tag "PENDING".
                if (statuscode.equals("SUCCESS")) {
                    listener.onResult("UPDATE", status);
                } else if (statuscode.equals("FAILED")) {
                    // FAILED passes only the server's status text.
                    listener.onResult(statuscode, status);
                } else {
                    // Unknown codes pass the whole reply text rather than just the status field.
                    listener.onResult(statuscode, response);
                }
            } else {
                // Replies of "null", "" or "[]" reach the listener unchanged under "ELSE".
                listener.onResult("ELSE", response);
            }
        } catch (Exception e) {
            // The listener is told before the reply is recorded with the request key.
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + response));

        }

        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;

        PostRequest postRequest = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode)
            Log.e(TAG, url + MapUtils.mapToString(params));

        // Only parameter names enter the key, e.g. "U[a, b]"; values are left out.
        requestKey = url + params.keySet().toString();

        // 30-second timeout per attempt, with Volley's default retries and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
