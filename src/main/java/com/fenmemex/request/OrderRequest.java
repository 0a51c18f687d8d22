/*
 * Posts an order and forwards the reply to the listener. A statuscode of SUCCESS passes the whole
 * raw body under "ORDERID", and any other statuscode is passed with its status text. Each
 * postRequest wraps this object's handlers in per-request callbacks that first restore that
 * request's listener and lastRequest. Orders are sent once with no retry, and network errors reach
 * the listener as the Volley error's text.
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

public class OrderRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "g1";
    public static OrderRequest instance = null;
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    public String lastRequest= "blank";

    /**
     * This field is shared by all requests. The per-request callbacks rewrite it just before
     * delegating to the handlers, which read it.
     */
    public ResponseListener listener;

    public OrderRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static OrderRequest getInstance(Context context) {
        if (instance == null) {
            instance = new OrderRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    @Override
    public void onResponse(Object response) {
        handleOrderResponse((String) response);
    }

    public void handleOrderResponse(String response) {

        JSONObject jsonObject = null;
        try {

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                jsonObject = new JSONObject(response);
                String statuscode = "";
                String status = "";

                // Both keys are optional here, and a missing one stays "". So a body like
                // {"msg":"x"} reaches the listener as ("", "").
                if (jsonObject.has("statuscode")) {
                    statuscode = jsonObject.getString("statuscode");
                }

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }

                if (statuscode.equals("SUCCESS")) {
                    // The listener receives every field of the reply, not just status.
                    listener.onResult("ORDERID", response);
                } else {
                    listener.onResult(statuscode, status);
                }

            } else {
                listener.onResult("ELSE", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            }

        } catch (Exception ex) {
            listener.onResult("ERROR", ex.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, ex.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    public void postRequest(ResponseListener listener, String url, Map params) {

        this.listener = listener;
        // The listener is captured per call because later postRequest calls overwrite the listener
        // field; the callbacks below put this value back before handing off.
        final ResponseListener requestListener = listener;
        final String requestText = url.toString() + params.keySet().toString();
        Request sr = new PostRequest(url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Both fields are restored before delegating, so onResponse and
                // handleOrderResponse report to this request's listener and URL even if another
                // order was posted meanwhile.
                OrderRequest.this.listener = requestListener;
                lastRequest = requestText;
                OrderRequest.this.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OrderRequest.this.listener = requestListener;
                lastRequest = requestText;
                OrderRequest.this.onErrorResponse(error);
            }
        });
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));
        }
        lastRequest = url.toString() + params.keySet().toString();
        // With zero retries and a backoff of 0, the POST goes out once, and a 30 s timeout is
        // reported as an error instead of resending the order.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0f));
        requestQueue.add(sr);

    }

}
