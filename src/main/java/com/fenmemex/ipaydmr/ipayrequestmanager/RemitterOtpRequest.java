/*
 * Requests a remitter OTP through the shared Volley queue and reduces the JSON reply to one
 * onResult call on the caller's ResponseListener. The caller gets the singleton from getInstance
 * and calls sendRequest, which records the listener and a crash-report label before queuing a
 * PostRequest that reports back to this object. On success, handleResponse saves the returned
 * reference key in AppSession and decides from the status code and the "otp" flag whether to hand
 * back an OTP reference. HTTP failures become ApiConfig messages in onErrorResponse, and both
 * paths log failures to Firebase Crashlytics.
 */
package com.fenmemex.ipaydmr.ipayrequestmanager;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.Map;

import org.json.JSONObject;

public class RemitterOtpRequest implements Response.Listener, Response.ErrorListener {
    /**
     * Each sendRequest replaces this, so the most recent caller gets the next reply.
     */
    public ResponseListener listener;
    public Context context;
    public com.android.volley.RequestQueue requestQueue;
    public static final String logTag = "d";
    public static RemitterOtpRequest instance;
    // Last request URL and parameter names, attached to crash reports
    public String lastRequest = "blank";

    /**
     * Set only by getInstance; handleResponse saves the reference key through it.
     */
    public static AppSession session;

    public RemitterOtpRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    /**
     * Only the first call constructs the object, and its context is the one kept.
     */
    public static RemitterOtpRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RemitterOtpRequest(context);
            session = new AppSession(context);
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
            com.android.volley.NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                if (networkResponse.data != null) {
                    int i = networkResponse.statusCode;
                    // Example: 404 gives notFoundMessage; any status outside 404, 500, 503 and 504
                    // gets genericErrorMessage.
                    if (i == 404) {
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                    } else if (i == 500) {
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                    } else if (i == 503) {
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                    } else if (i == 504) {
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                    } else {
                        listener.onResult("ERROR", ApiConfig.genericErrorMessage);
                    }

                    if (ApiConfig.debugMode) {
                        Log.e(logTag, "onErrorResponse  :: " + error.getMessage());
                    }
                }
            }
            // This covers both a missing response and a response without data, so each error
            // reaches the listener once through one branch or the other.
            if (networkResponse == null || networkResponse.data == null) {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);
        }
        // Runs for every error.
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // "null", "" and "[]" bodies end without any callback.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject objDmr = new JSONObject(response);
                String statuscode = objDmr.getString("statuscode");
                String msg = objDmr.getString("status");

                // "data", "referenceKey", "otp" and "otpReference" are read for every status, so a
                // reply without them goes to "ERROR", even for a status that would otherwise pass
                // straight through.
                JSONObject newDmr = new JSONObject(objDmr.getString("data"));
                String referenceKey = newDmr.getString("referenceKey");
                // The key is saved before the outcome is chosen, so it is stored whatever the
                // status is.
                session.setReferenceKey(referenceKey);
                String otp = newDmr.getString("otp");
                String otp_ref = newDmr.getString("otpReference");
                // With otp "1", both "OTP" and "TXN" return the OTP reference as "SEND"; with otp
                // "0", both return "0" with the server message; for example, "TXN" with otp "0"
                // gives onResult("0", msg).
                if (statuscode.equals("OTP") && otp.equals("1")) {
                    listener.onResult("SEND", otp_ref);
                } else if (statuscode.equals("TXN") && otp.equals("1")) {
                    listener.onResult("SEND", otp_ref);
                } else if (statuscode.equals("OTP") && otp.equals("0")) {
                    listener.onResult("0", msg);
                } else if (statuscode.equals("TXN") && otp.equals("0")) {
                    listener.onResult("0", msg);
                } else {
                    // Any other pairing, such as otp "2" or status "ERR", passes the server's code
                    // and message through.
                    listener.onResult(statuscode, msg);
                }
            }
        } catch (Exception e) {
            // A parse failure reports the exception text as "ERROR" and sends the raw body to
            // Crashlytics.
            listener.onResult("ERROR", e.toString());
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(logTag, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(logTag, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener request, String URL, Map < String, String > params) {
        listener = request;
        PostRequest volleyRequest = new PostRequest(URL, params, this, this);
        if (ApiConfig.debugMode) Log.e(logTag, URL.toString() + params.toString());

        // Example: "u[mobile]" for URL u with one mobile parameter; the values appear only in the
        // debug log.
        lastRequest = URL.toString() + params.keySet().toString();
        // The first wait is 300000 ms with one retry allowed; Volley adds the 1.0 multiplier's
        // share, so the retry waits 600000 ms.
        volleyRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(300000,
                1, 1.0f));
        requestQueue.add(volleyRequest);
    }
}
