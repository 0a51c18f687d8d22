/*
 * Posts an order-status query and reads a JSON object reply with "statuscode" and "status" fields,
 * translating them into a listener result. sendRequest stores the listener and a URL-plus-keys
 * summary, sets a no-retry policy and queues the PostRequest. onResponse passes the body to
 * parseStatus. onErrorResponse forwards the Volley error text as "ERROR" without looking at the
 * HTTP status. Crashlytics receives lastRequest with every error.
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

public class OrderStatusRequest implements Response.Listener<Object>, Response.ErrorListener {

    public static final String TAG = "q0";
    public static OrderStatusRequest instance = null;
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Overwritten by every sendRequest on the shared instance.
     */
    public ResponseListener listener;
    public String lastRequest = "blank";

    public OrderStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static OrderStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new OrderStatusRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes a String body; another type throws before parseStatus's try block.
        parseStatus((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener gets the Volley error's own text, e.g. a timeout's class name, with no
        // status-code mapping as in the list handlers.
        listener.onResult("ERROR", error.toString());

        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));

    }

    public void parseStatus(String response) {

        try {

            // Parsed first, so any body that is not a JSON object throws here and is reported as
            // "ERROR" with the exception text.
            JSONObject jsonObject = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                listener.onResult("ELSE", response);

                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));

            } else {
                // Both keys are required; a missing one throws a JSONException and ends in the
                // catch block.
                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");


                // Example: {"statuscode":"SUCCESS","status":"A1"} gives ("ORDERID", "A1");
                // "FAILED" passes ("FAILED", status).
                switch (statuscode) {
                    case "SUCCESS":
                        listener.onResult("ORDERID", status);
                        break;
                    case "FAILED":
                        listener.onResult(statuscode, status);
                        break;
                    default:
                        // Any other code, e.g. "PENDING", is passed with the whole raw JSON as the
                        // message.
                        listener.onResult(statuscode, response);
                        break;
                }

            }

        } catch (Exception e) {

            listener.onResult("ERROR", e.toString());

            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }

            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, Map params) {

        this.listener = listener;

        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }

        lastRequest = url.toString() + params.keySet().toString();

        int socketTimeout = 30000;
        // Zero retries and zero backoff: one attempt with a 30 s timeout.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

}
