/*
 * Posts a request and hands the raw response string to the listener under a key chosen by the
 * caller, without parsing it. Each sendRequest builds its own anonymous callbacks instead of
 * passing the instance. These capture that call's listener, key and request info and write them
 * back into the shared fields before delegating. So a reply reaches its own call's listener even
 * after later calls replaced the fields. Errors pass Volley's error text straight through under
 * ERROR, and empty or failed replies are recorded in Crashlytics.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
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

public class RawResultRequest implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = RawResultRequest.class.getSimpleName();
    public static RawResultRequest instance;
    public RequestQueue requestQueue;
    public Context context;
    public static AppSession sessionManager;
    public ResponseListener listener;
    /**
     * Overwritten at send time and restored from the call's captured value when that call's reply
     * or error arrives.
     */
    public String requestInfo = "blank";
    // key handed back to the listener together with a non-empty response
    public String resultKey = "";

    public RawResultRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).
                getRequestQueue();
    }

    public static RawResultRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RawResultRequest(context);
            sessionManager = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(String response) {
        parseResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // No status-code mapping here: the listener gets the VolleyError's own text, and that
        // happens before the crash record is made.
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
    }


    public void parseResponse(String response) {
        try {
            if (!response.equals("null") && !response.equals("")&& !response.equals("[]")) {
                // resultKey is restored from the originating call before each reply is parsed.
                listener.onResult(resultKey, response);
            } else {
                // Replies "", "null" and "[]" come back under ELSE with the body unchanged and are
                // also recorded, unlike non-empty replies.
                listener.onResult("ELSE", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
            }
        } catch (Exception ex) {
            listener.onResult("ERROR", ex.toString());
            if (ApiConfig.debugMode) Log.e(TAG, ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }


    public void sendRequest(final ResponseListener listener, String req_url, final Map<String, String> parms, String result) {
        resultKey = result;
        this.listener = listener;
        // Copies captured by the callbacks below; the fields they restore may have been changed by
        // other calls in the meantime.
        final String key = result;
        final String info = req_url+parms.keySet().toString();
        final PostRequest stringRequest = new PostRequest(req_url,
                parms, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        resultKey = key;
                        RawResultRequest.this.listener = listener;
                        requestInfo = info;
                        // Parsing runs only after all three fields are restored, since
                        // parseResponse reads resultKey, listener and requestInfo from the
                        // instance.
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        RawResultRequest.this.listener = listener;
                        requestInfo = info;
                        RawResultRequest.this.onErrorResponse(error);
                    }
                });
        if (ApiConfig.debugMode) {
            Log.e(TAG, req_url + (MapUtils.mapToString(parms)));
        }
        // Matches info, so the field reflects the latest call until one of the callbacks restores
        // its own value.
        requestInfo = req_url+parms.keySet().toString();
        // 30 s timeout, one retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
