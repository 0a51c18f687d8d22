/*
 * Posts a form request on the shared Volley queue and passes the reply's "status" and "remark"
 * strings to a ResponseListener. Unlike the sibling request classes, each sendRequest wraps the
 * reply in anonymous callbacks that hold their own listener. A reply therefore still reaches its
 * caller after a later sendRequest has replaced the shared field. Nothing is sent to Crashlytics;
 * failures reach only the listener, as "ERROR", and in debug mode the log.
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

import org.json.JSONObject;

public class StatusRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "a";
    public RequestQueue requestQueue;
    public Context context;
    public static AppSession session;
    public static StatusRequest instance;
    public ResponseListener listener;


    public StatusRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call creates the instance and the static session; later contexts are ignored.
     */
    public static StatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new StatusRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        // sendRequest does not register this object as a callback, so its replies arrive through
        // the anonymous listeners rather than here.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Uses the listener field, which each request sets to its own caller before this runs;
        // calling this before any sendRequest throws NullPointerException.
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode)
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }


    public void handleResponse(String response) {
        try {
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // A body that is not a JSON object, such as the array "[1]", throws here and
                // reports "ERROR"; a missing "status" or "remark" does the same.
                JSONObject responseObject = new JSONObject(response);

                if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                    String code = responseObject.getString("status");
                    String msg = responseObject.getString("remark");
                    listener.onResult(code, msg);
                }

            } else {
                listener.onResult("ELSE", response);
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode)
                Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener l, String url, final Map<String, String> params) {

        // Each request keeps its own listener and restores it before its reply is handled.
        this.listener = l;
        final ResponseListener requestListener = l;
        Request stringRequest;
        stringRequest = new PostRequest(url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Set before handleResponse, which reads the field; reversing the two would report
                // to whatever listener was stored last.
                listener = requestListener;
                handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener = requestListener;
                // Qualified call: an unqualified onErrorResponse here would invoke this anonymous
                // listener's own method and recurse.
                StatusRequest.this.onErrorResponse(error);
            }
        });
        if (ApiConfig.debugMode)
            Log.e(TAG, url.toString() + params.toString());
        // 30 s timeout and one retry, which gets 60 s since the 1.0 multiplier adds the current
        // timeout again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
}
