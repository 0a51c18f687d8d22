/*
 * Posts a request and reads a JSON object reply that carries statuscode and status. On SUCCESS it
 * forwards status under the tag "CALL"; otherwise it forwards status under the server's own
 * statuscode. Every network failure, whatever its cause, reaches the listener as the same fixed
 * connection message. Failures are also sent to Crashlytics with the URL and parameter names of
 * the latest request.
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

public class CallRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "g";
    public static CallRequest instance = null;
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    public String lastRequest= "blank";

    /**
     * Holds the listener from the latest postRequest call; every reply and error goes to it.
     */
    public ResponseListener listener;

    public CallRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static CallRequest getInstance(Context context) {
        if (instance == null) {
            instance = new CallRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The message is fixed, so an HTTP error such as 500 reads the same as a lost connection.
        listener.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    @Override
    public void onResponse(Object response) {
        handleCallResponse((String) response);
    }

    public void handleCallResponse(String response) {

        JSONObject jsonObject = null;
        try {

            // Parsing runs before the emptiness check below, so any body that is not a JSON object
            // throws here. That body reaches the listener through the catch as "ERROR" with the
            // exception text.
            jsonObject = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // Both keys are required; a missing one throws JSONException and lands in the
                // catch.
                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");

                if (statuscode.equals("SUCCESS")) {
                    listener.onResult("CALL", status);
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

        this.listener =listener;
        Request sr = new PostRequest(url, params, this,
                this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // Only the URL plus parameter names are kept, so parameter values stay out of crash
        // reports.
        lastRequest = url + params.keySet().toString();
        // The first attempt times out after 30 s, with one retry at 60 s, from Volley's defaults
        // of one retry and a backoff multiplier of 1.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sr);

    }

}
