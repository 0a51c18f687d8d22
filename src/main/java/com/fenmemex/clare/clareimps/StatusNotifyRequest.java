/*
 * Sends a form POST through the shared Volley queue and reports the reply's "status" and "remark"
 * strings to the caller's ResponseListener unchanged. The one instance returned by getInstance is
 * the callback for every request, so replies go to the listener stored by the latest sendRequest.
 * Empty-looking bodies report "ELSE", network and parse failures "ERROR", and both are recorded to
 * Crashlytics with lastRequest.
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

public class StatusNotifyRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "c";
    public RequestQueue requestQueue;
    public Context context;
    public static AppSession session;
    public static StatusNotifyRequest instance;
    public ResponseListener listener;
    public String lastRequest = "blank";

    public StatusNotifyRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call builds the instance and the static session; the context passed to later
     * calls is not used.
     */
    public static StatusNotifyRequest getInstance(Context context) {
        if (instance == null) {
            instance = new StatusNotifyRequest(context);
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
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }


    public void handleResponse(String response) {
        try {

            // The guard treats "null", "" and "[]" alike. For example
            // {"status":"FAILED","remark":"Low balance"} becomes onResult("FAILED", "Low
            // balance"), while a body missing either key throws JSONException and reports "ERROR".
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                JSONObject responseObject = new JSONObject(response);
                String code = responseObject.getString("status");
                String msg = responseObject.getString("remark");
                // Whatever status string the server returns is passed on as the code, with no
                // mapping.
                listener.onResult(code, msg);


            } else {
                listener.onResult("ELSE", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            }
        } catch (Exception e) {
            // The recorded exception carries lastRequest and the raw body, not e; the exception
            // text reaches only the listener and the debug log.
            listener.onResult("ERROR", e.toString());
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
        // Overwritten by each call; reports for an earlier in-flight request show the latest url
        // and param names.
        lastRequest = url.toString() + params.keySet().toString();
        // 30 s first attempt and one retry, which Volley gives 60 s because the 1.0 multiplier
        // adds the current timeout again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }


}
