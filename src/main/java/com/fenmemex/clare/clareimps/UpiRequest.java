/*
 * Posts a form request through the shared Volley queue and hands the raw reply body to the
 * caller's listener under code "UPI" without parsing it. The single getInstance object is both
 * callbacks, so replies reach the listener stored by the latest sendRequest. Nothing is recorded
 * to Crashlytics.
 */
package com.fenmemex.clare.clareimps;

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

public class UpiRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "f";
    public RequestQueue requestQueue;
    public Context context;
    public static AppSession session;
    public static UpiRequest instance;
    public ResponseListener listener;


    public UpiRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The first call creates the instance and static session; later contexts are ignored.
     */
    public static UpiRequest getInstance(Context context) {
        if (instance == null) {
            instance = new UpiRequest(context);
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
        if (ApiConfig.debugMode)
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }


    public void handleResponse(String response) {
        try {

            // No JSON is parsed, so any body other than "null", "" or "[]" counts as a result,
            // whatever its format.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                listener.onResult("UPI", response);
            } else {
                listener.onResult("ELSE", response);
            }

        } catch (Exception e) {
            // Reached for a null body, which throws on equals, or when the listener throws from
            // the "UPI" or "ELSE" callback and then gets a second call with "ERROR".
            listener.onResult("ERROR", e.toString());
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
        // 30 s timeout and one retry, which gets 60 s after the 1.0 multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }


}
