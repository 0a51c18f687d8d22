/*
 * Posts a request through the shared Volley queue with no retry and reports the JSON reply to the
 * listener stored by sendRequest. handleResponse reads statuscode and status: SUCCESS gives the
 * tag "W2W" with the status text, FAILED passes the status text, and other codes pass the raw
 * body. onErrorResponse maps HTTP status codes to messages from ApiConfig. Network errors and
 * parse failures are reported to Crashlytics with lastRequest attached.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class W2WRequestHandler implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "b";

    public Context context;
    public static W2WRequestHandler instance = null;
    public RequestQueue requestQueue;
    /**
     * Set by each sendRequest, so a reply is delivered to the listener of the most recent request.
     */
    public ResponseListener listener;

    public static AppSession appSession;
    public String lastRequest = "blank";

    public W2WRequestHandler(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The first caller's context is kept for the life of the process; appSession is created only
     * on that first call.
     */
    public static W2WRequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new W2WRequestHandler(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object object) {
        handleResponse((String) object);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try { // In case of error
            // Without a response body the listener gets the generic error message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // 404, 500, 503 and 504 get fixed messages; any other code, such as 502, becomes
                // "502 - " plus the generic message.
                switch (error.networkResponse.statusCode) {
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
                    default: {
                        listener.onResult("ERROR", error.networkResponse.statusCode + " - " + ApiConfig.genericErrorMessage);
                    }
                }
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }

        } catch (Exception e) {
            // An exception thrown while reporting, including one from the listener, is passed on
            // as an ERROR with its text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());

        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {

            String status, statuscode, message;
            JSONObject jsonObject = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // A missing statuscode or status makes getString throw, which reports ERROR and
                // records the raw body with Crashlytics.
                statuscode = jsonObject.getString("statuscode");
                status = jsonObject.getString("status");

                // For example, {"statuscode":"FAILED","status":"Low balance"} gives
                // onResult("FAILED", "Low balance"), while an unknown code such as PENDING passes
                // the whole raw body.
                if (statuscode.equals("SUCCESS")) {
                    message = status;
                    listener.onResult("W2W", message);

                } else if (statuscode.equals("FAILED")) {
                    listener.onResult(statuscode, status);
                } else {
                    listener.onResult(statuscode, response);
                }

            } else {
                listener.onResult("ELSE", response);
            }

        } catch (Exception ex) {
            listener.onResult("ERROR", ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, ex.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        listener = responseListener;
        // Recorded before the request is built, holding the URL and parameter names only.
        lastRequest = url.toString() + params.keySet().toString();
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        int socketTimeout = 30000;
        // No retries for wallet-to-wallet transfers.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        // A zero backoff multiplier and zero retries mean a single attempt that fails after 30 s
        // without a reply.
        request.setRetryPolicy(policy);
        requestQueue.add(request);

    }


}
