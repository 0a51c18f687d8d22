/*
 * Posts a payment request with no automatic retry and reports the server's JSON verdict to a
 * ResponseListener. getInstance returns the single instance. sendRequest stores the listener and
 * the request summary and then queues the POST. Volley then calls onResponse, which parses the
 * reply, or onErrorResponse, which maps the HTTP status to a message. The listener gets "PAY" on
 * success, the server's statuscode otherwise, or "ERROR" on a transport or parse failure.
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

public class PayRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "p0";
    public static PayRequest instance;
    public static AppSession appSession;
    public Context context;
    public ResponseListener listener;
    public RequestQueue requestQueue;
    /**
     * Holds the URL and parameter names of the latest payment request and is sent to Crashlytics
     * on any failure; each sendRequest overwrites it.
     */
    public String lastRequest = "blank";

    public PayRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static PayRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PayRequest(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast requires the reply to be a String, so parsePayResponse always receives text.
        parsePayResponse((String) response);
    }


    /**
     * Replies without a network response body, such as timeouts, give the generic error message.
     * The caller therefore cannot tell from this class whether the payment went through.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = error.networkResponse.statusCode;
                // Example: a 404 gives notFoundMessage, and an unlisted code such as 400 gives
                // "400 - " followed by genericErrorMessage.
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

    public void parsePayResponse(String response) {
        try {
            // These three bodies are passed to the listener as "ELSE" with the body unchanged,
            // without parsing.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                JSONObject jsonObject = new JSONObject(response);
                // Both keys are required. If either is missing, getString throws and the catch
                // reports "ERROR" with the exception text.
                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");

                // Example: a reply of {"statuscode":"SUCCESS","status":"Done"} gives "PAY" with
                // "Done", and a FAILED reply gives "FAILED" with its status. Any other code, say
                // "OTHER", gives that code together with the whole raw body.
                if (statuscode.equals("SUCCESS")) {
                    listener.onResult("PAY", status);
                } else if (statuscode.equals("FAILED")) {
                    listener.onResult(statuscode, status);
                } else {
                    listener.onResult(statuscode, response);
                }
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());

            // Records the full reply body alongside the URL and parameter names.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));

            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        this.listener = responseListener;

        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));
        }
        // Stores only the parameter names, while values appear only in the debug log above.
        lastRequest = url.toString() + params.keySet().toString();
        // With no retry, a timed-out POST is sent to the server only once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

}
