/*
 * Posts a request for the unread notification count and hands it to the listener under "ND". The
 * shared instance sends the request and receives its Volley callbacks, so the count goes to the
 * listener set by the latest sendRequest. HTTP errors with a response body map to fixed messages
 * under "ERROR", and every error is recorded to Crashlytics.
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

public class UnreadCountRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "k0";
    public static UnreadCountRequest instance = null;
    public static AppSession sessionManager = null;
    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public String requestInfo="blank";

    public UnreadCountRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Created once; the first context passed is the one kept.
     */
    public static UnreadCountRequest getInstance(Context context) {
        if (instance == null) {
            instance = new UnreadCountRequest(context);
            sessionManager = new AppSession(context);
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
            // Only errors carrying an HTTP response with a body reach the listener; with no
            // networkResponse, as on a timeout, the error is only recorded to Crashlytics below.
            if (error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    if (error.networkResponse.statusCode == 404)
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                    else if (error.networkResponse.statusCode == 500)
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                    else if (error.networkResponse.statusCode == 503)
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                    else if (error.networkResponse.statusCode == 504)
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                    else
                        listener.onResult("ERROR", error.networkResponse.statusCode + " - " + ApiConfig.genericErrorMessage);
                    if (ApiConfig.debugMode)
                        Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);

            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            JSONObject jsonObject;
            String unreadcount="";
            // Empty-looking bodies report a count of "0".
            if (response.equals("null") || response.isEmpty() || response.equals("[]")) {
                listener.onResult("ND", "0");
            } else {
                jsonObject=new JSONObject(response);
                // A reply without unreadcount reports "" rather than "0".
                if (jsonObject.has("unreadcount")) {
                     unreadcount = jsonObject.getString("unreadcount");
                }
                listener.onResult("ND", unreadcount);

            }
        } catch (Exception e) {
            // Exceptions also come under "ND", so the count slot then holds the exception text.
            listener.onResult("ND", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);

        }
    }

    public void sendRequest(ResponseListener listener, String url, final Map params) {
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // requestInfo keeps the URL and the parameter names only.
        requestInfo=url + params.keySet().toString();
        // 30-second timeout and zero retries: one attempt only.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0f));
        requestQueue.add(request);
    }
}
