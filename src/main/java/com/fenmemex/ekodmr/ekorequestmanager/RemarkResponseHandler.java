/*
 * Posts a request through the shared Volley queue and reports the reply's status and remark to a
 * ResponseListener. sendRequest stores the listener and queues a PostRequest with no retry, and
 * onResponse hands the body to parseResponse. A status of "SUCCESS" is reported under the code
 * "EKO" and any other status as itself, each paired with the remark field rather than a message.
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

public class RemarkResponseHandler implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "n";

    public Context context;
    public static RemarkResponseHandler instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public static AppSession session;

    public RemarkResponseHandler(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static RemarkResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RemarkResponseHandler(context);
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
        // With zero retries, a request that times out after 30 s comes straight here as "ERROR".
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    public void parseResponse(final String response) {
        try {

            // Checked before parsing, so the bodies "null", "" and "[]" reach the listener as
            // "ELSE" with the body itself rather than as a parse error.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);

            } else {

                JSONObject jsonObject = new JSONObject(response);
                // Both status and remark are required; a reply missing either ends in the catch as
                // "ERROR".
                String result = jsonObject.getString("status");
                String remark = jsonObject.getString("remark");

                // Case-sensitive: "success" does not match and is passed on as ("success",
                // remark).
                if (result.equals("SUCCESS")) {
                    listener.onResult("EKO", remark);
                } else {
                    listener.onResult(result, remark);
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
        // Overwrites the listener of any earlier call, so overlapping requests all report to the
        // latest one.
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // No retry, so a timed-out transfer is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F));

        requestQueue.add(request);
    }
}
