/*
 * Sends a POST through the shared Volley queue and reduces the JSON reply to a code and message
 * for a ResponseListener. sendRequest stores the listener and queues a PostRequest that calls back
 * into onResponse or onErrorResponse, and onResponse passes the body to parseResponse. Only
 * response_type_id decides the code: "74" becomes "0" and any other type "00", each with the
 * server's message. getInstance keeps one instance, so the latest listener gets all callbacks.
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

public class MessageResponseHandler implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "j";

    public Context context;
    public static MessageResponseHandler instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public static AppSession session;

    public MessageResponseHandler(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static MessageResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new MessageResponseHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {

        String resp = (String) response;
        parseResponse(resp);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley failure, including a timeout after the single retry, is reported as "ERROR"
        // with the error text.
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
                // Both keys must be present; a missing one throws JSONException and the catch
                // reports "ERROR".
                String message = jsonObject.getString("message");
                String type = jsonObject.getString("response_type_id");

                // status is never read, so type 74 maps to "0" whatever the status, e.g.
                // {"response_type_id":74,"message":"m"} gives ("0", "m").
                if (type.equals("74")) {
                    listener.onResult("0", message);
                } else {
                    listener.onResult("00", message);
                }
            }

        } catch (Exception e) {
            // The raw body goes to Crashlytics ahead of the exception, so the report shows what
            // could not be parsed.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, final Map params) {
        // Overwrites the listener of any earlier call, so if two requests overlap, both replies go
        // to the second listener.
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
