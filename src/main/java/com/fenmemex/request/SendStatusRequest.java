/*
 * Posts a send request and interprets the JSON object reply's "statuscode" and "status" fields as
 * a listener result such as "SEND", "FAILED" or "RLE". sendRequest stores the listener and a
 * URL-plus-keys summary, applies Volley's default retry policy with a 30 s timeout and queues the
 * PostRequest. onResponse forwards the body to parseSendStatus. onErrorResponse maps HTTP statuses
 * to configured messages and records each failure to Crashlytics.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

public class SendStatusRequest implements Response.Listener<Object>, Response.ErrorListener {

    public static final String TAG = "s";
    public static SendStatusRequest instance = null;
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * The shared instance keeps only the listener from the latest sendRequest.
     */
    public ResponseListener listener;
    public String lastRequest = "blank";

    public SendStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static SendStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new SendStatusRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // Expects a String body; another type throws before parseSendStatus's try.
        parseSendStatus((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;
            // A failure without a network response is reported with the generic error message.
            if (response != null && response.data != null) {
                int statusCode = response.statusCode;
                // Example: a 504 shows the gateway-timeout message; a 400 shows "400 - " followed
                // by the generic message.
                if (statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", String.valueOf(statusCode) + " - " + ApiConfig.genericErrorMessage);
                }

                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // Also catches exceptions thrown by the listener in the try, which leads to a second
            // "ERROR" callback.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));

    }

    public void parseSendStatus(String response) {

        try {

            // Checked before parsing, so these exact bodies reach the listener as "ELSE" with the
            // body itself as the message.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                listener.onResult("ELSE", response);

            } else {

                // A body that is not a JSON object throws and is reported as "ERROR" with the
                // exception text.
                JSONObject jsonObject = new JSONObject(response);

                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");

                // Example: {"statuscode":"SUCCESS","status":"ok"} gives ("SEND", "ok"); a missing
                // "status" key throws instead.
                switch (statuscode) {
                    case "SUCCESS":
                        listener.onResult("SEND", status);
                        break;
                    case "FAILED":
                        listener.onResult(statuscode, status);
                        break;
                    // Handled like "FAILED": the code is the result key and "status" the message.
                    case "RLE":
                        listener.onResult(statuscode, status);
                        break;
                    default:
                        // Other codes, e.g. "PENDING", carry the full raw JSON as the message.
                        listener.onResult(statuscode, response);
                        break;
                }
            }

        } catch (Exception e) {

            listener.onResult("ERROR", e.toString());

            // The body is recorded together with the last URL and parameter names.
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
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // Values are dropped: url "u" with {amt=10, to=x} gives "u[amt, to]".
        lastRequest = url + params.keySet().toString();

        int socketTimeout = 30000;
        // Volley's defaults give one retry whose timeout grows from 30 s to 60 s.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

}
