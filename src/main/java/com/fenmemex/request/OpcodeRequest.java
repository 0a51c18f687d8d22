/*
 * Posts a request and passes the raw reply text straight to the caller under the tag "OPCODE";
 * replies of "null", "" or "[]" all arrive as the text "null". Each sendRequest wraps the
 * callbacks in anonymous listeners. These capture that call's listener and request key and put
 * them back on the shared singleton before delegating to onResponse or onErrorResponse, so
 * overlapping requests each report to their own caller. HTTP errors with a body map to fixed
 * ApiConfig messages under "ERROR"; errors without one still report "OPCODE" with an empty string.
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

public class OpcodeRequest implements Response.Listener, Response.ErrorListener {

    public static OpcodeRequest instance;
    public static AppSession appSession;
    public static final String TAG = OpcodeRequest.class.getSimpleName();

    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Set at send time and again by each callback, so during handling it names the request that is
     * being answered.
     */
    public String requestKey = "blank";


    public OpcodeRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static OpcodeRequest getInstance(Context context) {
        if (instance == null) {
            instance = new OpcodeRequest(context);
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
            if (response != null && response.data != null) {
                // Same mapping as the status code rule: 404, 500, 503 and 504 have fixed messages,
                // and any other code, e.g. 401, gives "401 - " plus the generic message.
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
            } else {
                // A failure with no response body, such as a timeout, reaches the listener as an
                // empty OPCODE result, not as "ERROR".
                listener.onResult("OPCODE", "");
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + error.toString()));

    }

    public void handleResponse(String response) {
        try {
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // No parsing happens here: the text is passed on as is, and any JSON reading is
                // left to the listener.
                listener.onResult("OPCODE", response);
            } else {
                // The three empty-looking replies collapse into the same four-letter text "null".
                listener.onResult("OPCODE", "null");
            }



        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + response));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }

        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        // Captured per call because the singleton's listener and requestKey fields are overwritten
        // by every later sendRequest.
        final ResponseListener requestListener = listener;
        final String key = url.toString() + params.keySet().toString();

        PostRequest postRequest = new PostRequest(url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Puts this call's listener and key back just before handling, so the reply goes
                // to the caller that sent it even if another request was sent in the meantime.
                OpcodeRequest.this.listener = requestListener;
                requestKey = key;
                OpcodeRequest.this.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same restore happens on failure, so error messages and the Crashlytics key
                // also match the failing request.
                OpcodeRequest.this.listener = requestListener;
                requestKey = key;
                OpcodeRequest.this.onErrorResponse(error);
            }
        });

        if (ApiConfig.debugMode)
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));

        // Set here too, so the fields match the latest send until a callback restores its own
        // values.
        requestKey = url.toString() + params.keySet().toString();

        // 5-second timeout per attempt, shorter than the 30 seconds used by the other request
        // classes here, with Volley's default retries and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

}
