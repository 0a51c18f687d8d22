/*
 * Posts a request through the shared Volley queue and forwards the reply's status and message to a
 * ResponseListener. sendRequest stores the listener and queues a PostRequest that calls back into
 * onResponse or onErrorResponse, and onResponse hands the body to parseResponse. Each branch of
 * parseResponse calls the listener with the server's status and message unchanged, so callers tell
 * outcomes such as "302" and "0" apart by that code. getInstance keeps one instance, and the
 * latest listener receives all callbacks.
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

public class StatusResponseHandler implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "i";

    public Context context;
    public static StatusResponseHandler instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public static AppSession session;

    public StatusResponseHandler(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static StatusResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new StatusResponseHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {

        // The cast assumes PostRequest delivers a String body; it is outside parseResponse's try.
        String resp = (String) response;
        parseResponse(resp);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley failure, including a timeout after the one retry, reaches the listener as
        // "ERROR" with the error text.
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    public void parseResponse(final String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);

            } else {
                // All four keys are required even though only status and message are passed on; a
                // missing one ends as "ERROR". Numbers come back as text, e.g. 302 becomes "302".
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                String response_type_id = jsonObject.getString("response_type_id");
                String response_status_id = jsonObject.getString("response_status_id");

                // The "302", "0" and other branches all pass (status, message) as they are, e.g.
                // {"status":302,"message":"m",...} gives ("302", "m").
                if (status.equals("302")) {
                    listener.onResult(status, message);
                } else if (status.equals("0")) {
                    listener.onResult(status, message);
                } else {
                    listener.onResult(status, message);
                }
            }

        } catch (Exception e) {
            // The raw body is logged to Crashlytics before the exception so the report shows what
            // failed to parse.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        // Runs after both the normal and the error path, so in debug mode every body is logged.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, final Map params) {
        // Overwrites the listener of any earlier call, so overlapping requests all report to the
        // latest one.
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        //Setting the retry policy and adding the request to the queue
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0F));

        // 30 s timeout and one retry; with multiplier 1.0 Volley lets the retry wait up to 60 s.
        requestQueue.add(request);
    }
}
