/*
 * Posts a form request and, for a 0/466/0 reply, folds data.ifsc_status and
 * data.isverificationavailable into one short code for the caller's ResponseListener. sendRequest
 * stores the listener and enqueues a PostRequest that calls back into this object, and
 * parseResponse does the mapping. Every other parsed reply passes the server status through, and
 * failures report "ERROR" with the exception text.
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

public class EkoVerificationRequestManager implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "g";
    public static EkoVerificationRequestManager instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public Context context;
    public static AppSession appSession;

    public EkoVerificationRequestManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the one instance together with the static appSession. Only the first Context
     * is kept.
     */
    public static EkoVerificationRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new EkoVerificationRequestManager(context);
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
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    public void parseResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                // All four keys are required. A missing one sends the reply to the catch.
                String status = jsonResponse.getString("status");
                String message = jsonResponse.getString("message");
                String responseTypeId = jsonResponse.getString("response_type_id");
                String responseStatusId = jsonResponse.getString("response_status_id");

                if (status.equals("0") && responseTypeId.equals("466") && responseStatusId.equals("0")) {
                    // All five data keys are read, so a missing code, name or available_channels
                    // sends the reply to the catch, even though only ifsc_status and
                    // isverificationavailable decide the result.
                    JSONObject data = new JSONObject(jsonResponse.getString("data"));
                    String isv = data.getString("isverificationavailable");
                    String code = data.getString("code");
                    String ifsc = data.getString("ifsc_status");
                    String beneficiary = data.getString("name");
                    String channel = data.getString("available_channels");

                    // ifsc_status 4 with isverificationavailable 1 gives "41", ifsc_status 4 alone
                    // gives "4", isverificationavailable 1 alone gives "1", and anything else
                    // gives "PP". For example, "2" and "0" report "PP". The combined case must be
                    // tested first, or the ifsc-only branch would take it.
                    if (ifsc.equals("4") && isv.equals("1")) {
                        listener.onResult("41", message);
                    } else if (ifsc.equals("4")) {
                        listener.onResult("4", message);
                    } else if (isv.equals("1")) {
                        listener.onResult("1", message);
                    } else {
                        listener.onResult("PP", message);
                    }
                } else {
                    // For example, status 0 with type 466 and status id 1 skips the mapping and
                    // reports "0" with the server message.
                    listener.onResult(status, message);
                }
            }

        } catch (Exception e) {
            // Crashlytics gets the raw body first, then the exception.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map params) {
        // Overwrites any earlier listener, so replies to older requests come here as well.
        this.listener = listener;

        Request jsonObjectRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());

        int socketTimeout = 30000;
        // The first attempt waits 30000 ms and the single default retry waits 60000 ms, because
        // the multiplier of 1 adds the current timeout.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1);
        jsonObjectRequest.setRetryPolicy(policy);

        requestQueue.add(jsonObjectRequest);
    }
}
