/*
 * Posts a form request and hands the reply's statuscode and status to the ResponseListener of the
 * call that sent it. getInstance keeps one shared instance. sendRequest wraps each request in its
 * own success and error handlers, which capture that call's listener and then delegate to
 * handleResponse or onErrorResponse. An empty reply is returned with code ELSE, a parsed one with
 * the server's code, and any failure with ERROR.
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

public class StatusRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "a";
    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public static StatusRequest instance;
    public static AppSession session;

    public StatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).
                getRequestQueue();
    }

    public static StatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new StatusRequest(context);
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
            // The literal null, an empty string and [] are passed back unchanged with code ELSE. A
            // null reference throws here and is reported as ERROR.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                JSONObject responseObject = new JSONObject(response);
                // A reply missing either key throws here and becomes an ERROR result.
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
        // Each request keeps its own caller, which is restored into the listener field before its
        // reply is handled.
        listener = events;
        // Captured as a final local so that each anonymous handler below keeps the listener of its
        // own call, even after later sends.
        final ResponseListener requestListener = events;
        Request postRequest = new PostRequest(url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                listener = requestListener;
                handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener = requestListener;
                // Qualified with StatusRequest.this because an unqualified call would resolve to
                // the anonymous handler's own onErrorResponse and recurse.
                StatusRequest.this.onErrorResponse(error);
            }
        });
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Volley's defaults give one retry with multiplier 1.0, so an unanswered request waits
        // 30000 ms and then 60000 ms on the retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
