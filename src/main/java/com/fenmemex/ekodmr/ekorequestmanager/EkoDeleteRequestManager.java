/*
 * Posts a form request through the shared Volley queue and reduces the JSON reply to a code and
 * message for the caller's ResponseListener. sendRequest stores the listener and enqueues a
 * PostRequest that reports back to this object. parseResponse then reads status, message,
 * response_type_id and response_status_id. A reply of status 0, type 27 and status id 0 is
 * reported as "DEL", any other parsed reply passes its own status through, and failures become
 * "ERROR".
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

public class EkoDeleteRequestManager implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "c";
    public static EkoDeleteRequestManager instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public Context context;
    public static AppSession appSession;

    public EkoDeleteRequestManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the one instance and the static appSession alongside it. Only the first
     * caller's Context is kept.
     */
    public static EkoDeleteRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new EkoDeleteRequestManager(context);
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
        // A network failure or timeout after the retry reaches the most recently stored listener
        // as "ERROR".
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    public void parseResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                // All four keys are required. A missing one throws JSONException, and the listener
                // gets "ERROR" with the exception text instead of the server message.
                String status = jsonResponse.getString("status");
                String message = jsonResponse.getString("message");
                String responseTypeId = jsonResponse.getString("response_type_id");
                String responseStatusId = jsonResponse.getString("response_status_id");

                // Only the exact triple 0/27/0 maps to "DEL". For example, status 0 and type 27
                // with status id 1 falls through, and the listener receives "0" and the message.
                if (status.equals("0") && responseTypeId.equals("27") && responseStatusId.equals("0")) {
                    listener.onResult("DEL", message);
                } else {
                    listener.onResult(status, message);
                }
            }

        } catch (Exception e) {
            // Crashlytics gets the raw body first and then the exception, so the payload that
            // failed to parse can be inspected.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map params) {
        // Overwrites any earlier listener, so replies to requests still in flight go to this
        // caller.
        this.listener = listener;

        Request jsonObjectRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());

        int socketTimeout = 30000;
        // 30000 ms for the first attempt, with one retry whose timeout doubles to 60000 ms because
        // the backoff multiplier is 1.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1);
        jsonObjectRequest.setRetryPolicy(policy);

        requestQueue.add(jsonObjectRequest);
    }
}
