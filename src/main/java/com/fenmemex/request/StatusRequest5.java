/*
 * Posts a status query and passes the server's JSON verdict on to a ResponseListener. getInstance
 * returns one shared instance; sendRequest stores the listener and the request summary, then
 * queues the POST. Volley calls back with either a reply, which parseStatus reads for "statuscode"
 * and "status", or an error, which is mapped from the HTTP status. Empty replies give "ELSE", and
 * parse and transport failures give "ERROR".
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
import com.fenmemex.utils.MapUtils;

import java.util.Map;

import org.json.JSONObject;

public class StatusRequest5 implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "p";
    public static StatusRequest5 instance;
    public static AppSession appSession;
    public Context context;
    public ResponseListener listener;
    public RequestQueue requestQueue;
    /**
     * Holds the URL and parameter names of the latest query for Crashlytics, and is replaced by
     * each sendRequest.
     */
    public String lastRequest = "blank";

    public StatusRequest5(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static StatusRequest5 getInstance(Context context) {
        if (instance == null) {
            instance = new StatusRequest5(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast requires the reply to be a String, so the text goes straight to parseStatus.
        parseStatus((String) response);
    }


    /**
     * Replies without a network response body, such as timeouts, give a generic error callback and
     * are still recorded.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = error.networkResponse.statusCode;
                // Example: a 504 gives gatewayTimeoutMessage, and a 429 gives "429 - " followed by
                // genericErrorMessage.
                switch (statusCode) {
                    case 404: {
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                        break;
                    }
                    case 500: {
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                        break;
                    }
                    case 503: {
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                        break;
                    }
                    case 504: {
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                        break;
                    }
                    default: {
                        listener.onResult("ERROR", statusCode + " - " + ApiConfig.genericErrorMessage);
                    }
                }

                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void parseStatus(String response) {
        try {
            // These three bodies give "ELSE" with the body unchanged, and no JSON is parsed.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                JSONObject jsonObject = new JSONObject(response);
                // Both keys are required; a missing key throws and ends in the catch with "ERROR".
                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");

                // Unlike PayRequest, a SUCCESS reply here reaches the listener under its own code:
                // both SUCCESS and FAILED pass the statuscode with the status, and any other code
                // passes the whole raw body.
                if (statuscode.equals("SUCCESS")) {
                    listener.onResult(statuscode, status);
                } else if (statuscode.equals("FAILED")) {
                    listener.onResult(statuscode, status);
                } else {
                    listener.onResult(statuscode, response);
                }
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }

            // Sends the raw reply along with the request summary, so the failing body can be seen
            // in the report.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        this.listener = responseListener;

        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // Example: keys a and b give the URL followed by "[a, b]"; no parameter values are kept.
        lastRequest = url + params.keySet().toString();
        // Uses a 30000 ms timeout with Volley's default of one retry and a backoff multiplier of
        // 1, so the retry waits up to 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

}
