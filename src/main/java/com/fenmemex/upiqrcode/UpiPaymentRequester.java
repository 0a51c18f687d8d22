/*
 * Singleton that posts a form map through the shared Volley queue and reports the raw reply string
 * to a ResponseListener with a status tag. Empty, "null" or "[]" bodies give "ELSE", any other
 * body gives "UPI", and network errors or exceptions give "ERROR". sendRequest stores the listener
 * before queueing, and both callbacks read that one field. A second sendRequest before the first
 * reply therefore sends that reply to the newer listener.
 */
package com.fenmemex.upiqrcode;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.MapUtils;

import java.util.Map;

public class UpiPaymentRequester implements Response.Listener, Response.ErrorListener {


    public static final String TAG = "d";

    public static UpiPaymentRequester instance;
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;

    public UpiPaymentRequester(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static UpiPaymentRequester getInstance(Context context) {

        // Created on the first call; later calls ignore their context argument, and the static
        // session is built once with that first context.
        if (instance == null) {
            instance = new UpiPaymentRequester(context);
            session = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener gets the Volley error text as the message.
        listener.onResult("ERROR", error.toString());

        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    public void handleResponse(String response) {
        try {


            // A null response makes equals throw, so the catch reports "ERROR" with the exception
            // text.
            if (response.equals("null") || response.isEmpty() || response.equals("[]")) {

                listener.onResult("ELSE", response);

            } else {

                listener.onResult("UPI", response);

            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());

            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }

        }

        // Logged after the listener has been called, whichever branch ran.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    public void sendRequest(ResponseListener listener, String getUrl, final Map<String, String> getParams) {
        this.listener = listener;
        // This object serves as both the success and the error listener of the request.
        Request request = new PostRequest(getUrl, getParams, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, getUrl + MapUtils.mapToString(getParams));
        }

        // 30 s timeout, no retry
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));

        requestQueue.add(request);
    }
}
