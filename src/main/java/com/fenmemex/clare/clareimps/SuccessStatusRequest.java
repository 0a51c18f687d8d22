/*
 * Submits a form POST once, without retry, and reports the reply's "status" and "remark" to the
 * caller, rewriting the status "SUCCESS" to "00". One instance serves every call, so each reply
 * goes to the listener stored by the latest sendRequest. Network and parse failures report "ERROR"
 * and are recorded to Crashlytics with the url from lastRequest. Empty-looking bodies report
 * "ELSE" to the listener only.
 */
package com.fenmemex.clare.clareimps;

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

public class SuccessStatusRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "e";
    public RequestQueue requestQueue;
    public Context context;
    public static AppSession session;
    public static SuccessStatusRequest instance;
    public ResponseListener listener;
    public String lastRequest = "blank";

    public SuccessStatusRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The first call fixes the instance and static session; later contexts are ignored.
     */
    public static SuccessStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new SuccessStatusRequest(context);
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
        // Recorded after the listener is told, so an exception thrown by the listener skips this
        // report.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }


    public void handleResponse(String response) {
        try {
            // Bodies "null", "" and "[]" skip parsing and go to "ELSE"; a null response throws on
            // equals and ends in "ERROR".
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject responseObject = new JSONObject(response);
                String code = responseObject.getString("status");
                String msg = responseObject.getString("remark");
                // A "SUCCESS" status is reported to the listener as code "00"
                if (code.equals("SUCCESS")) {
                    listener.onResult("00", msg);
                } else {
                    listener.onResult(code, msg);
                }
            } else {
                listener.onResult("ELSE", response);
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            // lastRequest holds only the url here, so the report pairs that url with the raw body
            // that failed to parse.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }


    public void sendRequest(ResponseListener l, String url, final Map<String, String> params) {

        this.listener = l;

        Request stringRequest;
        stringRequest = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }

        // Attached to crash reports for this reply; overwritten by the next call. The params (ID
        // proof, PIN) stay out of it.
        lastRequest = url.toString();

        // No retry, so a timed-out transfer is not sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(stringRequest);
    }
}
