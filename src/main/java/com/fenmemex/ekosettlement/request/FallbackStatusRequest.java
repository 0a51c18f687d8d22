/*
 * Posts a form request through the shared Volley queue and passes the reply's statuscode and
 * status straight to the caller's ResponseListener as result code and message. getInstance keeps
 * one shared instance, sendRequest stores the caller and enqueues the request, and Volley calls
 * back onResponse or onErrorResponse. Every outcome reaches the listener: ELSE for an empty reply,
 * the server's own code for a parsed one, and ERROR for a network or parse failure.
 */
package com.fenmemex.ekosettlement.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.Map;

import org.json.JSONObject;

public class FallbackStatusRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "b";
    /**
     * Replaced on each sendRequest, so a reply that arrives after a later send is reported to the
     * later caller.
     */
    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public static FallbackStatusRequest instance;
    public static AppSession session;

    public FallbackStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).
                getRequestQueue();
    }

    public static FallbackStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new FallbackStatusRequest(context);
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
        // Passes the whole VolleyError text, including its class name, as the message.
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    /**
     * Method use to Action API RESPONSE data
     */
    public void handleResponse(String response) {
        try {
            // For null, an empty string or [], the raw text is handed back with code ELSE, so the
            // caller can tell an empty reply from a failure.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                JSONObject responseObject = new JSONObject(response);
                // getString throws when either key is missing, which turns the reply into an ERROR
                // result rather than a partial one.
                String statuscode = responseObject.getString("statuscode");
                String status = responseObject.getString("status");

                listener.onResult(statuscode, status);
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener events, String url, Map params) {
        listener = events;
        Request postRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Waits up to 30000 ms with no retry, so a timed-out settlement is not sent a second time.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
