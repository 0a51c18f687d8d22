/*
 * Posts a request through the shared Volley queue. When the reply's statuscode is "TXN", it saves
 * the reference key, Aadhaar number, remitter id and remitter verified flag from the reply's data
 * object into the shared AppSession, then tells the listener "TXN11". The caller uses getInstance
 * and then sendRequest, which records the listener and a request summary; Volley then calls
 * onResponse or onErrorResponse on that same instance. Other status codes reach the listener
 * unchanged, and HTTP failures come back as "ERROR" with a message from ApiConfig. Since there is
 * one shared instance, each sendRequest replaces the listener.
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

public class RemitterAadhaarManager implements Response.Listener, Response.ErrorListener {

    /**
     * One per process, made on the first getInstance call; appSession is created at the same
     * moment and is what handleResponse writes to.
     */
    public static RemitterAadhaarManager instance = null;
    public static final String TAG = "m";
    public Context context;

    public RequestQueue requestQueue;
    public static AppSession appSession;

    public ResponseListener listener;
    /**
     * URL and parameter names of the last request, used to tag Crashlytics reports.
     */
    public String lastRequest = "blank";

    public RemitterAadhaarManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static RemitterAadhaarManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemitterAadhaarManager(context);
            appSession = new AppSession(context);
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
            // Failures with no HTTP response get the generic error message.
            if (error.networkResponse != null && error.networkResponse.data != null) {

                // Status codes other than 404, 500, 503 and 504 get the generic message.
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
                if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }

        } catch (Exception e) {
            // If a listener call in the try throws, the listener is called again here with the
            // generic message.
            e.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);
        }
        // Recorded after every error, whichever message the listener got.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+error.toString()));
    }


    public void handleResponse(String str) {
        JSONObject jsonObject;
        try {
            // Empty, "null" or "[]" bodies produce no listener callback at all.
            if (!str.equals("null") && !str.equals("") && !str.equals("[]")) {
                jsonObject = new JSONObject(str);
                String status = jsonObject.getString("statuscode");
                String status_msg = jsonObject.getString("status");

                if (status.equals("TXN")) {

                    // Reading data with getString and parsing again accepts data either as a
                    // nested object or as a JSON-encoded string, because getString returns an
                    // object's JSON text.
                    JSONObject jsonobject = new JSONObject(jsonObject.getString("data"));

                    // Session writes happen one at a time, so if a later key such as remitter is
                    // missing, the earlier values are already saved when the catch reports ERROR.
                    appSession.setReferenceKey(jsonobject.getString("referenceKey"));
                    appSession.setAadhaarNumber(jsonobject.getString("aadhaarnumber"));

                    JSONObject remitterobj = new JSONObject(jsonobject.getString("remitter"));

                    String isRemitterVerified = remitterobj.getString("is_verified");
                    String remitterId = remitterobj.getString("id");

                    appSession.setRemitterId(remitterId);
                    appSession.setRemitterStatus(isRemitterVerified);

                    // Success is reported under the code "TXN11" with the server's status text; a
                    // listener has to match that code, not "TXN".
                    listener.onResult("TXN11", status_msg);


                } else {
                    // Every non-TXN statuscode passes through with its status text, and the
                    // session is left as it was.
                    listener.onResult(status, status_msg);
                }


            }

        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            // The full body goes into the report so the reply that failed to parse can be
            // inspected.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+str));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + str);
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {

        listener = responseListener;
        PostRequest stringRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());
        lastRequest = url.toString() + params.keySet().toString();
        // One retry; the first attempt allows 300000 ms (five minutes), and Volley's backoff makes
        // the retry allow 600000 ms.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

}
