/*
 * Posts a request through the shared Volley queue and reports the JSON reply to a ResponseListener
 * as a code and message. sendRequest records the listener and queues a PostRequest whose callbacks
 * are this object, and onResponse forwards the body to parseResponse. A reply with status 0 and
 * response_type_id 169 is reported as "OTP"; any other parsed reply passes its own status through.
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

public class OtpRequestHandler implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "l";

    public Context context;
    public static OtpRequestHandler instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public static AppSession session;

    public OtpRequestHandler(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static OtpRequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new OtpRequestHandler(context);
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
        // "ERROR".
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
                // All four keys are required: response_status_id decides no branch, but a reply
                // without it still throws and ends as "ERROR".
                String message = jsonObject.getString("message");
                String response_type_id = jsonObject.getString("response_type_id");
                String response_status_id = jsonObject.getString("response_status_id");
                String status = jsonObject.getString("status");

                // Example: status 0 with type 169 gives ("OTP", message), while status 0 with type
                // 170 gives ("0", message).
                if (status.equals("0") && response_type_id.equals("169")) {
                    listener.onResult("OTP", message);
                } else {
                    listener.onResult(status, message);
                }
            }

        } catch (Exception e) {
            // The raw body is logged to Crashlytics before the exception so the report shows the
            // reply that failed.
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
