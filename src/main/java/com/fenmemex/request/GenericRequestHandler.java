/*
 * Sends form POST requests through the shared Volley queue and turns each reply into a
 * ResponseListener.onResult(tag, message) call. sendRequest wraps the caller's listener in
 * per-request callbacks. Each callback stores that listener in the listener field just before
 * delegating to onResponse or onErrorResponse, so a reply reaches the caller of its own request.
 * Replies are parsed as JSON with statuscode and status fields, and HTTP failures are mapped to
 * messages from ApiConfig. Parse failures and network errors are reported to Crashlytics with
 * lastRequest attached.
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

public class GenericRequestHandler implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "a";

    public Context context;
    public static GenericRequestHandler instance = null;
    public RequestQueue requestQueue;
    /**
     * The listener of the request whose reply is being delivered; each reply sets it to the
     * caller of its own request.
     */
    public ResponseListener listener;

    public static AppSession appSession;
    /**
     * Holds the URL and parameter names of the most recently sent request; parameter values are
     * left out.
     */
    public String lastRequest = "blank";

    public GenericRequestHandler(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The first caller's context is kept for the life of the process, and later calls ignore their
     * argument. appSession is created only here, not by the public constructor.
     */
    public static GenericRequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new GenericRequestHandler(context);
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
            // Errors with no response body, such as timeouts or no connection, get the generic
            // error message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // 404, 500, 503 and 504 get fixed messages. Any other code is prefixed to the
                // generic message, so 401 gives "401 - " followed by genericErrorMessage.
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
            // Any exception thrown while reporting, including one from the listener, is passed on
            // as an ERROR carrying the exception text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());

        }

        // Every error is reported, with the last request URL and param names prefixed.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {

            String status, statuscode, message;
            JSONObject jsonObject = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // getString throws when either field is missing, which lands in the catch as an
                // ERROR with the exception text and a Crashlytics report.
                statuscode = jsonObject.getString("statuscode");
                status = jsonObject.getString("status");

                // For example, {"statuscode":"SUCCESS","status":"Done"} gives onResult("CRDR",
                // "Done"). FAILED passes the status text, and any other code, such as PENDING,
                // passes the whole raw body as the message.
                if (statuscode.equals("SUCCESS")) {
                    message = status;
                    listener.onResult("CRDR", message);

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

    /**
     * The caller's listener is not stored here; it is stored only when the reply arrives, through
     * the two callbacks built below.
     */
    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        final ResponseListener requestListener = responseListener;
        Request request = new PostRequest(url, params, new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                listener = requestListener;
                GenericRequestHandler.this.onResponse(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener = requestListener;
                GenericRequestHandler.this.onErrorResponse(error);
            }
        });
        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // Set before queueing, so error reports for this request carry its URL and parameter
        // names.
        lastRequest = url + params.keySet().toString();
        int socketTimeout = 30000;
        // 30 s timeout with no retry, so a timed-out balance transfer is not sent a second time.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // With zero retries the backoff multiplier has no effect, so the request is attempted once
        // and fails after 30 s without a reply.
        request.setRetryPolicy(policy);
        requestQueue.add(request);

    }


}
