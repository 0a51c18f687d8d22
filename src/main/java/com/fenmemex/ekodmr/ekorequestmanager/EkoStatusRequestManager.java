/*
 * Posts a form request through the shared Volley queue and forwards the reply's status and message
 * unchanged to the caller's ResponseListener. sendRequest stores the listener and enqueues a
 * PostRequest that reports back to this object, and parseResponse reads the four status fields.
 * Parse failures and transport errors go out as "ERROR" with the exception text.
 */
package com.fenmemex.ekodmr.ekorequestmanager;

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

import org.json.JSONObject;

public class EkoStatusRequestManager implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "a";
    public static EkoStatusRequestManager instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public Context context;
    public static AppSession appSession;

    public EkoStatusRequestManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the one instance and the static appSession. Later calls ignore their Context.
     */
    public static EkoStatusRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new EkoStatusRequestManager(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        parseResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network failures and timeouts reach the latest stored listener as "ERROR".
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    public void parseResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                // All four keys must be present even though only status and message reach the
                // listener. For example, a reply without response_type_id ends in "ERROR".
                String status = jsonResponse.getString("status");
                String message = jsonResponse.getString("message");
                String responseTypeId = jsonResponse.getString("response_type_id");
                String responseStatusId = jsonResponse.getString("response_status_id");

                if (status.equals("0") && responseTypeId.equals("43") && responseStatusId.equals("0")) {
                    listener.onResult(status, message);
                } else {
                    listener.onResult(status, message);
                }
            }

        } catch (Exception e) {
            // The raw body is logged to Crashlytics ahead of the exception.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map params) {
        // Replaces any earlier listener, so every reply still in flight is reported to this
        // caller.
        this.listener = listener;

        Request jsonObjectRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());

        int socketTimeout = 30000;
        // 30000 ms for the first attempt, then one retry at 60000 ms because a multiplier of 1
        // doubles the timeout.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1);
        jsonObjectRequest.setRetryPolicy(policy);

        requestQueue.add(jsonObjectRequest);
    }
}
