/*
 * Sends POST requests through one shared Volley queue and turns each JSON reply into a status and
 * message for a ResponseListener. getInstance builds a single static instance. sendRequest stores
 * the caller's listener, records the endpoint and parameter names in lastRequestInfo and queues a
 * PostRequest. Replies arrive through the wrappers made in sendRequest, which restore that
 * listener and then call handleResponse or report the error. Failures are sent to Crashlytics with
 * lastRequestInfo attached.
 */
package com.fenmemex.codeupi;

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

public class QrCodeRequester implements Response.Listener, Response.ErrorListener {
public static final String TAG = "a";
    public static QrCodeRequester instance = null;
    public Context context;

    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * Static, and created only together with the first instance.
     */
    public static AppSession appSession;

    //singleton constructor
    public QrCodeRequester(Context context) {
        this.context = context;

        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    //get instance returns the current instance if not null and create a instance and return if null
    public static QrCodeRequester getInstance(Context context) {
        // Only the first call's context is used, for both the queue and appSession; later calls
        // return the same instance whatever context they pass.
        if (instance == null) {

            instance = new QrCodeRequester(context);
            appSession = new AppSession(context);
        }

        return instance;
    }

    /**
     * Holds the endpoint and parameter names of the most recent request so that failure reports
     * in crash logs show what was sent, without the values.
     */
    public String lastRequestInfo = "blank";

    @Override
    public void onResponse(Object o) {
        handleResponse((String) o);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // The listener gets "ERROR" with the VolleyError text as its message.
        String status = "ERROR", message = error.toString();
        // The listener is the one of the request that this reply belongs to.
        listener.onResult(status, message);
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestInfo + " " + error.toString()));
    }

    /**
     * A statuscode of SUCCESS sends ("QR", qrcodelink), or ("QR", "") when there is no link; any
     * other statuscode is sent with the status field as the message. Example:
     * {"statuscode":"SUCCESS","qrcodelink":"x"} gives onResult("QR","x"). A reply that is not
     * JSON, or lacks statuscode or status, ends in ("ERROR", exception text). The raw response is
     * logged afterwards in debug mode, whatever the outcome.
     */
    public void handleResponse(String response) {
        String statusCode = "FAILED", message = "", qrLink = "";
        try {
            JSONObject result = new JSONObject(response);
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                statusCode = result.getString("statuscode");
                message = result.getString("status");
                if (result.has("qrcodelink")) {
                    qrLink = result.getString("qrcodelink");
                }
                if (statusCode.equals("SUCCESS")) {
                    listener.onResult("QR", qrLink);
                } else if (statusCode.equals("FAILED")) {
                    listener.onResult(statusCode, message);
                } else {
                    listener.onResult(statusCode, message);
                }
            } else {
                statusCode = "ELSE";
                message = response;
                listener.onResult(statusCode, message);

                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestInfo + " " + response));
            }

        } catch (Exception e) {
            statusCode = "ERROR";
            message = e.toString();
            listener.onResult(statusCode, message);
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestInfo + " " + response));
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    //method to make the request with the request url
    public void sendRequest(ResponseListener listener, String tag, Map request) {
        // The requester is shared, so each reply sets its own request's listener before delivery.
        this.listener = listener;
        final ResponseListener requestListener = listener;
        // Each request gets its own wrappers holding its own listener, so a reply goes back to its
        // own caller even if a later sendRequest has replaced the field.
        Request postRequest = new PostRequest(tag, request, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                QrCodeRequester.this.listener = requestListener;
                QrCodeRequester.this.onResponse(o);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                QrCodeRequester.this.listener = requestListener;
                QrCodeRequester.this.onErrorResponse(error);
            }
        });
        if (ApiConfig.debugMode) {
            Log.e(TAG, tag.toString() + request.toString());
        }
        // Records the tag and the bracketed list of parameter keys only, so Crashlytics reports
        // name the fields without their values.
        lastRequestInfo = tag.toString() + request.keySet().toString();

        // Sets a 30-second initial timeout and uses Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
