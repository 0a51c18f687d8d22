/*
 * Posts a request and stores the raw reply body through AppSession.saveProviderType whenever it is
 * not an empty marker. sendRequest keeps the listener and queues a single-attempt PostRequest.
 * onResponse passes the body to saveSession. The listener is never called by this code. Errors and
 * exceptions are only written to the debug log, and nothing is recorded to Crashlytics.
 */
package com.fenmemex.request;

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
import com.fenmemex.utils.MapUtils;

import java.util.Map;

public class SessionSaveRequest implements Response.Listener<Object>, Response.ErrorListener {

    public static final String TAG = "r0";
    public static SessionSaveRequest instance = null;
    /**
     * Created only in getInstance; saveSession needs the instance obtained that way, or the save
     * call throws and is caught.
     */
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;

    public SessionSaveRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static SessionSaveRequest getInstance(Context context) {
        if (instance == null) {
            instance = new SessionSaveRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        saveSession((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network failures only reach the debug log; nothing is saved and no callback is made.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    public void saveSession(String response) {

        try {

            // For "null", an empty body or "[]" nothing is saved, so the previously stored value
            // stays.
            if (response.equals("null") || response.isEmpty() || response.equals("[]")) {

            } else {
                // Stores the whole body verbatim, with no JSON parsing.
                session.saveProviderType(response);
            }

        } catch (Exception e) {

            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, Map params) {

        this.listener = listener;

        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));
        }

        int socketTimeout = 30000;
        // A single 30 s attempt with no retry.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

}
