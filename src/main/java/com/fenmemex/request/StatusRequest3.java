/*
 * Posts a request and turns the JSON status reply into a listener call, reporting a SUCCESS reply
 * under the key "REJECT". One shared instance sends requests and receives their Volley callbacks,
 * and each sendRequest replaces the listener that those callbacks use. HTTP errors become "ERROR"
 * with a message chosen by status code, and failures are also recorded in Crashlytics.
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

import org.json.JSONObject;

public class StatusRequest3 implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "j1";
    public static StatusRequest3 instance = null;
    public static AppSession sessionManager = null;
    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public String requestInfo = "blank";

    public StatusRequest3(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Built on the first call only; later contexts are ignored.
     */
    public static StatusRequest3 getInstance(Context context) {
        if (instance == null) {
            instance = new StatusRequest3(context);
            sessionManager = new AppSession(context);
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
            // With no networkResponse, as with a timeout or no connection, the listener gets the
            // generic error message.
            if (error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    // Known codes map to fixed messages; any other, e.g. 401, gives "401 - " plus
                    // the generic message.
                    if (error.networkResponse.statusCode == 404)
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                    else if (error.networkResponse.statusCode == 500)
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                    else if (error.networkResponse.statusCode == 503)
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                    else if (error.networkResponse.statusCode == 504)
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                    else
                        listener.onResult("ERROR", error.networkResponse.statusCode + " - " + ApiConfig.genericErrorMessage);
                    if (ApiConfig.debugMode)
                        Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);

            listener.onResult("ERROR", e.toString());
        }
        // This runs on every error path, including the catch. requestInfo holds the last
        // sendRequest's URL and param names.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // "", "null" and "[]" are checked before parsing, so they reach the listener as ELSE.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                JSONObject jsonObject = new JSONObject(response);
                // Both keys are required; if either is missing, the parse throws and the catch
                // reports ERROR.
                String statusCode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");

                // SUCCESS is passed on as "REJECT" with the status text, so this request's
                // listener must check for "REJECT"; FAILED keeps its own code, and any other code
                // carries the raw body.
                if (statusCode.equals("SUCCESS")) {
                    listener.onResult("REJECT", status);
                } else if (statusCode.equals("FAILED")) {
                    listener.onResult(statusCode, status);
                } else {
                    listener.onResult(statusCode, response);
                }

            }

        } catch (Exception e) {
            // The exception text goes to the listener, and the raw body goes to Crashlytics after
            // the debug log.
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + response));
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);

        }
    }

    /**
     * Sets the listener that every later callback on the shared instance will use.
     */
    public void sendRequest(ResponseListener listener, String url, final Map params) {
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Only the parameter names are kept for the Crashlytics tag, not their values.
        requestInfo=url.toString() + params.keySet().toString();
        // 30-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
