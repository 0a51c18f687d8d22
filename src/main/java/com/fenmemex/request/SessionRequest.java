/*
 * Loads the dashboard. It posts the request with the stored API token added, then hands a reply
 * with content to AppSession.saveDashboard, first with the listener and then through the
 * one-argument overload. Empty-looking replies give the listener "ELSE" with the raw text. HTTP
 * errors map status codes to ApiConfig messages under "ERROR" and are recorded in Crashlytics
 * under requestKey. The token parameter is dropped from requestKey, so the key is the same whether
 * or not a token was added.
 */
package com.fenmemex.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

import java.util.HashMap;
import java.util.Map;

public class SessionRequest implements Response.Listener, Response.ErrorListener {

    public static SessionRequest instance;
    public static AppSession appSession;
    public static final String TAG = SessionRequest.class.getSimpleName();

    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Opened in private mode on the preferences file named by AppSession.PREFS_NAME.
     */
    public SharedPreferences sharedPreferences;

    public String requestKey = "blank";


    public SessionRequest(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(AppSession.PREFS_NAME, Context.MODE_PRIVATE);
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static SessionRequest getInstance(Context context) {
        if (instance == null) {
            instance = new SessionRequest(context);
            // sendRequest reads this static for the token, so an instance built with the public
            // constructor works only after getInstance has run once.
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            // Errors that carry a response body give the listener one of a few fixed messages
            // chosen by status code; other errors give it the generic message, when there is one.
            if (response != null && response.data != null) {
                if (response.statusCode == 404) {
                    // For example, a 503 gives ApiConfig.maintenanceMessage, and an unlisted 401
                    // gives "401 - " followed by the generic message.
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (response.statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (response.statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (response.statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", response.statusCode + " - " + ApiConfig.genericErrorMessage);
                }

                if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else if (listener != null) {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // An exception thrown by the listener in the branches above also lands here, and the
            // listener is then called again with its text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + error.toString()));

    }

    public void handleResponse(String response) {
        try {
            // The listener is called inside saveDashboard, so the response is saved only
            // after that call returns; if the handler throws, nothing is saved and the listener
            // also receives "ERROR".
            if (!response.equals("null") && !response.isEmpty() && !response.equals("[]")) {
                appSession.saveDashboard(response, listener);
                appSession.saveDashboard(response);
            } else {
                // The listener gets "ELSE" with the raw text, e.g. "[]", and nothing is saved.
                listener.onResult("ELSE", response);
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + response));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }

        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url,
                            Map<String, String> params) {
        this.listener = listener;
        // Attach the stored session value when one is present
        if (!appSession.getApiToken().isEmpty()) {
            // params is the caller's own map and gains the token entry in place, so a map that is
            // used again still holds it.
            params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
        }
        PostRequest postRequest = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode)
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));

        // The token is removed from a copy so that params, which the built request was given,
        // keeps it; for example, key a plus the token key gives "U[a]".
        Map<String, String> keyParams = new HashMap<>(params);
        keyParams.remove(ApiConfig.apiTokenKey);
        requestKey = url.toString() + keyParams.keySet().toString();

        // 30-second timeout per attempt, with Volley's default retries and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

}
