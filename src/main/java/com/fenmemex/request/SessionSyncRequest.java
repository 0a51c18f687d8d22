/*
 * Fetches settings with a POST and stores the body as it is in the session, without telling any
 * listener the outcome. sendRequest queues the request with this object handling both outcomes.
 * handleResponse saves any body other than "null", empty or "[]" through
 * AppSession.setSettingsJson.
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
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.Map;

public class SessionSyncRequest implements Response.Listener, Response.ErrorListener {
    public static SessionSyncRequest instance = null;
    public static AppSession sessionManager;
    public static final String TAG = SessionSyncRequest.class.getSimpleName();
    public RequestQueue requestQueue;
    public Context context;

    /**
     * Read only by the Crashlytics report in handleResponse's catch.
     */
    public String lastRequest = "blank";

    public SessionSyncRequest(Context ctx) {
        this.context = ctx;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    public static SessionSyncRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new SessionSyncRequest(ctx);
            sessionManager = new AppSession(ctx);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Transport errors are not reported to Crashlytics or passed on, so a failed sync leaves
        // the stored settings unchanged.
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
    }

    public void handleResponse(String response) {
        try {
            // A null body throws here and is reported to Crashlytics with the request summary.
            if (!response.equals("null") && !response.isEmpty() && !response.equals("[]")) {
                // The body is stored without being parsed, so malformed JSON is saved too,
                // replacing the previous settings.
                sessionManager.setSettingsJson(response);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());
        // Only parameter names go into the summary, not their values.
        lastRequest = url.toString()+params.keySet().toString();
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
