/*
 * Posts a request and reports the status field of a JSON object reply to the listener under the
 * key COMP. Empty replies ("", "null" or "[]") are checked before any parsing and come back as
 * ELSE with the body. Malformed replies or a missing status give ERROR with the exception text and
 * a Crashlytics record. HTTP failures are mapped by status code to ApiConfig messages under ERROR.
 * The shared instance is its own Volley callback, so each outcome goes to the listener stored by
 * the most recent sendRequest.
 */
package com.fenmemex.request;

import android.content.Context;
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

import java.util.Map;

import org.json.JSONObject;

public class StatusRequest4 implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = StatusRequest4.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused afterwards; the context of that first call
     * is the one kept.
     */
    public static StatusRequest4 instance;
    public RequestQueue requestQueue;
    public Context context;
    public static AppSession sessionManager;
    public ResponseListener listener;

    public String requestInfo = "blank";

    public StatusRequest4(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).
                getRequestQueue();
    }

    public static StatusRequest4 getInstance(Context context) {
        if (instance == null) {
            instance = new StatusRequest4(context);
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
        // A failure without a network response, such as a timeout, is passed on with the generic
        // message and recorded.
        try {

            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                // Example: a 503 reply reports ERROR with the maintenance message, while 401 falls
                // to the default and reports "401 - " plus the generic message.
                switch (networkResponse.statusCode) {
                    case 404:
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                        break;
                    case 500:
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                        break;
                    case 503:
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                        break;
                    case 504:
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                        break;
                    default:
                        listener.onResult("ERROR", networkResponse.statusCode+" - "+ApiConfig.genericErrorMessage);
                        break;
                }

                if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // Any exception while reporting, including one thrown by the listener, ends here and
            // is passed on as an ERROR result.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
    }


    public void parseResponse(String response) {
        try {
            if (!response.equals("null") && !response.equals("")&& !response.equals("[]")) {
                JSONObject object = new JSONObject(response);
                // Only status is read; other fields of the object are ignored, and a non-string
                // status is coerced to text by getString.
                String status = object.getString("status");
                listener.onResult("COMP", status);
            } else {
                // The ELSE result carries the body exactly as received, so callers can tell ""
                // from "[]" or "null".
                listener.onResult("ELSE", response);

            }
        } catch (Exception ex) {
            listener.onResult("ERROR", ex.toString());
            if (ApiConfig.debugMode) Log.e(TAG, ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }


    public void sendRequest(final ResponseListener listener, String req_url, final Map<String, String> parms) {
        this.listener = listener;
        final PostRequest stringRequest = new PostRequest(req_url,
                parms, this, this);
        if (ApiConfig.debugMode) {
            // In debug mode the full parameter values are logged, not just the names.
            Log.e(TAG, req_url + parms.toString());
        }
        // Only parameter names go into the crash info; for example status.php with key txnid gives
        // status.php[txnid].
        requestInfo = req_url+parms.keySet().toString();
        // 30 s timeout, one retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }
}
