/*
 * Sends a POST through the app-wide Volley queue and turns the JSON reply into one call on a
 * ResponseListener. When statuscode is "TXN", the listener gets the masterIfscCode value. A caller
 * gets the shared instance from getInstance and then calls sendRequest, which stores the listener
 * and a request summary in fields. Volley later calls onResponse or onErrorResponse, and both read
 * those fields. Because the instance is shared, each sendRequest replaces the listener, so a reply
 * to an earlier request still in flight goes to the newest listener.
 */
package com.fenmemex.ipaydmr.ipayrequestmanager;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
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

public class IfscLookupManager implements Response.Listener, Response.ErrorListener {


    /**
     * Created lazily by getInstance and kept for the life of the process; the context passed on
     * that first call is the one held.
     */
    public static IfscLookupManager instance = null;
    public static final String TAG = "j";
    public Context context;

    public RequestQueue requestQueue;
    public static AppSession appSession;
    public ResponseListener listener;
    /**
     * URL plus parameter names (not values) of the last request, put in front of Crashlytics
     * reports; it reads "blank" until sendRequest runs.
     */
    public String lastRequest = "blank";

    public IfscLookupManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The static appSession is built only together with the first instance, so later calls with
     * another context reuse both objects unchanged.
     */
    public static IfscLookupManager getInstance(Context context) {
        if (instance == null) {
            instance = new IfscLookupManager(context);
            appSession = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        // Volley passes the body as an Object; the cast expects the request to deliver a String,
        // and any other type throws ClassCastException out of this callback.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Failures with no HTTP response get the generic error message; all failures are
            // also reported to Crashlytics.
            if (error.networkResponse != null && error.networkResponse.data != null) {

                // Codes other than these four, such as 401 or 502, fall through to the generic
                // message.
                if (error.networkResponse.statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (error.networkResponse.statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (error.networkResponse.statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (error.networkResponse.statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", ApiConfig.genericErrorMessage);
                }
                if (ApiConfig.debugMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }

        } catch (Exception e) {
            // Reached if choosing a message or the listener call throws; the listener can then be
            // called a second time, with the generic message.
            e.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+error.toString()));
    }


    public void handleResponse(String str) {
        JSONObject jsonObject;
        try {
            // A body of "null", "" or "[]" is skipped entirely: the listener gets no callback,
            // though the debug log still prints the body.
            if (!str.equals("null") && !str.equals("") && !str.equals("[]")) {
                jsonObject = new JSONObject(str);
                // getString throws if statuscode or status is missing, which moves control to the
                // catch, where the listener gets ERROR with the exception text.
                String status = jsonObject.getString("statuscode");
                String status_msg = jsonObject.getString("status");

                if (status.equals("TXN")) {
                    String ifscCode = jsonObject.getString("masterIfscCode");

                    // Success is reported under the key "IFSCCODE" with the code as the message,
                    // e.g. {"statuscode":"TXN","status":"ok","masterIfscCode":"X"} gives
                    // onResult("IFSCCODE", "X").
                    listener.onResult("IFSCCODE", ifscCode);

                } else {
                    // Any other statuscode and its status text pass through unchanged.
                    listener.onResult(status, status_msg);
                }
            }

        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            // Reports the full response body rather than the exception, so the reply that failed
            // to parse can be inspected.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+str));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + str);
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {

        listener = responseListener;
        PostRequest stringRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());
        // keySet keeps parameter values out of crash reports; only the debug log prints the
        // values.
        lastRequest = url.toString() + params.keySet().toString();
        // Volley's DefaultRetryPolicy with these arguments allows one retry: the first attempt
        // times out after 30000 ms, and the retry after 60000 ms, because each retry adds timeout
        // × multiplier (1.0).
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

}
