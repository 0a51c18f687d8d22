/*
 * Posts a request, reads a JSON object with statuscode and status fields from the reply and
 * reports them to the listener. SUCCESS and FAILED send the status text, and any other code sends
 * the whole body. HTTP errors become ERROR results with a message picked by status code, and parse
 * failures become ERROR results with the exception text. One shared instance is its own Volley
 * callback, so the listener stored by the latest sendRequest receives each outcome. Crash records
 * carry only the request url, not the parameter names.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

public class ResultRequest implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = ResultRequest.class.getSimpleName();
    public static ResultRequest instance;
    public RequestQueue requestQueue;
    public Context context;
    public static AppSession sessionManager;
    public ResponseListener listener;
    public String requestInfo = "blank";

    public ResultRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).
                getRequestQueue();
    }

    public static ResultRequest getInstance(Context context) {
        if (instance == null) {
            instance = new ResultRequest(context);
            sessionManager = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(String response) {
        parseResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            // Timeouts and other errors without a response body get the generic error message.
            NetworkResponse networkResponse = error.networkResponse;
            // A 404 reply, for example, yields ERROR with ApiConfig.notFoundMessage; a 502 reply
            // falls to the default and yields "502 - " plus the generic message.
            if (networkResponse != null && networkResponse.data != null) {
                switch (networkResponse.statusCode) {
                    case 404:
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                        break;
                    case 500:
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                        break;
                    case 503:
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                        break;
                    case 504:
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                        break;
                    default:
                        listener.onResult("ERROR", networkResponse.statusCode+" - "+ApiConfig.genericErrorMessage);
                        break;
                }

                if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // An exception thrown by the listener while an error is being reported also ends here
            // and triggers one more ERROR call.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Every error is recorded with the url of the last request.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
    }


    public void parseResponse(String response) {
        try {
            // The body is parsed before the emptiness test, so "", "null" and "[]" fail here and
            // are reported as ERROR, not ELSE.
            JSONObject object = new JSONObject(response);
            if (!response.equals("null") && !response.equals("")&& !response.equals("[]")) {
                // getString throws when either field is absent, which also turns the reply into an
                // ERROR result.
                String stcode = object.getString("statuscode");
                String status = object.getString("status");
                if (stcode.equals("SUCCESS")) {
                    listener.onResult(stcode, status);
                } else if (stcode.equals("FAILED")) {
                    listener.onResult(stcode, status);
                }  else {
                    // For codes other than SUCCESS and FAILED the listener gets the raw body; for
                    // example {"statuscode":"PENDING","status":"x"} arrives as PENDING with that
                    // full JSON text.
                    listener.onResult(stcode, response);
                }
            } else {
                listener.onResult("ELSE", response);
            }
        } catch (Exception ex) {
            listener.onResult("ERROR", ex.toString());
            if (ApiConfig.debugMode) Log.e(TAG, ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }


    public void sendRequest(final ResponseListener listener, String req_url, final Map<String, String> parms) {
        this.listener = listener;
        final PostRequest stringRequest = new PostRequest(req_url,
                parms, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, req_url + parms.toString());
        }
        // Unlike the other senders, only the url is kept here, so crash records do not list
        // parameter names.
        requestInfo = req_url;
        // 30 s timeout, one retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }
}
