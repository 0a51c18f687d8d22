/*
 * Posts a request and, when any reply arrives, signals the app-wide ApiConfig.primaryListener with
 * a "READ" event. The reply body itself is only written to the debug log. sendRequest saves the
 * listener and a URL-plus-keys summary, sets a single-attempt policy and queues the PostRequest;
 * onResponse then hands the body to handleRead.
 */
package com.fenmemex.request;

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
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.MapUtils;

import java.util.Map;

public class ReadRequest implements Response.Listener<Object>, Response.ErrorListener {

    public static final String TAG = "s0";
    public static ReadRequest instance = null;
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public String lastRequest = "blank";

    public ReadRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static ReadRequest getInstance(Context context) {
        if (instance == null) {
            instance = new ReadRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes PostRequest delivers a String body.
        handleRead((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    public void handleRead(String response) {

        try {
            // Read from static configuration at reply time, so whichever listener is registered
            // when the reply arrives is notified.
            ActionListener2 primaryListener = ApiConfig.primaryListener;
            if (primaryListener != null) {
                // Null and empty arguments accompany the "READ" event; skipped when no primary
                // listener is registered.
                primaryListener.onOperatorSelected( null, null, "READ", "", "");
            }
        } catch (Exception e) {

            // Only an exception from the primary listener reaches here; it is recorded with the
            // last URL and the body.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));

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
        // Parameter names only: url "u" with {id=5} gives "u[id]".
        lastRequest = url.toString() + params.keySet().toString();

        int socketTimeout = 30000;
        // One attempt with a 30 s timeout and no retry.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

}
