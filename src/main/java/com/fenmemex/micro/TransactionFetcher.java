/*
 * Posts a report request through the shared Volley queue and turns the reply into a list published
 * in AppData.reportItems. sendRequest records the listener and a request key, then queues a
 * PostRequest with this object as both its success and its error callback. onResponse hands the
 * text to handleResponse, and onErrorResponse maps the HTTP status to a message. One instance is
 * shared, so the listener set by the latest sendRequest receives the reply, even for a request
 * queued earlier.
 */
package com.fenmemex.micro;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Fetches the AEPS or mATM transaction report. The rows (one JSONObject each) are published
 * through AppData.reportItems; the listener gets "A101" when they are there, "ELSE" with the raw
 * reply when there are none, or "ERROR".
 */
public class TransactionFetcher implements Response.Listener, Response.ErrorListener {

    public static final String TAG = TransactionFetcher.class.getSimpleName();
    public static TransactionFetcher instance;

    public ResponseListener listener;
    public RequestQueue requestQueue;
    /**
     * Holds the URL and the parameter names of the last request, without their values; it prefixes
     * the Crashlytics reports.
     */
    public String requestKey = "blank";

    public TransactionFetcher(Context context) {
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static TransactionFetcher getInstance(Context context) {
        if (instance == null) {
            // The first caller's context builds the queue; contexts passed later are ignored.
            instance = new TransactionFetcher(context);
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
            NetworkResponse response = error.networkResponse;
            // A failure with no response or no body, as on a timeout or a lost connection, gets
            // the generic message.
            if (response != null && response.data != null) {
                if (response.statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (response.statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (response.statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (response.statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    // Other statuses keep their number in front; for example, 401 gives "401 - "
                    // followed by the generic message.
                    listener.onResult("ERROR", response.statusCode + " - " + ApiConfig.genericErrorMessage);
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Every Volley failure is recorded, whichever message the listener got.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // These three replies mean there are no rows: the list is emptied and the raw text
            // goes back with "ELSE".
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                AppData.reportItems = new ArrayList();
                listener.onResult("ELSE", response);
            } else {
                JSONArray array = new JSONArray(response);
                List items = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getJSONObject(i));
                }
                // The list is published only after every element has parsed; if one element is not
                // an object, the JSONException leaves the previous list in place and the listener
                // gets "ERROR".
                AppData.reportItems = items;
                listener.onResult("A101", "Load");
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + response));
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        PostRequest postRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url + MapUtils.mapToString(params));
        requestKey = url + params.keySet().toString();
        // A 30-second timeout and one retry; the multiplier of 1.0 keeps the timeout the same
        // between tries.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(postRequest);
    }
}
