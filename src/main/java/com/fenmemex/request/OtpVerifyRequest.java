/*
 * Posts a verification request and branches on the reply's "statuscode". SUCCESS stores the
 * reply's "apiToken" in the shared AppSession and reports ("OTP", status). FAILED and RLE report
 * the code with the "status" text, and any other code reports the code with the whole body. Volley
 * errors reach the listener as ERROR with the error's text. The singleton holds one listener and
 * one requestInfo, overwritten by each sendRequest, and failures are recorded to Crashlytics with
 * the URL.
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

public class OtpVerifyRequest implements Response.Listener, Response.ErrorListener{
    public static final String TAG = "i0";
    public static OtpVerifyRequest instance;
    /**
     * Assigned only in getInstance. The SUCCESS path uses it, so the object handling the reply
     * must have been obtained through getInstance.
     */
    public static AppSession appSession;
    
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public String requestInfo = "blank";

    public OtpVerifyRequest (Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static OtpVerifyRequest getInstance(Context context) {
        if (instance == null) {
            instance = new OtpVerifyRequest(context);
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
        listener.onResult("ERROR", error.toString());
        if(ApiConfig.debugMode)
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
    }
    public  void handleResponse(String response){
        try {
            // The body is parsed before the emptiness check, so "", "null" and "[]" throw here and
            // are reported as ERROR rather than ELSE.
            JSONObject json = new JSONObject(response);
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")){

                final String statusCode = json.getString("statuscode");
                // Both keys are required whatever the code, so a reply lacking "status" becomes
                // ERROR even when statuscode is FAILED.
                final String status = json.getString("status");
                if (statusCode.equals("SUCCESS")) {
                    final String apiToken = json.getString("apiToken");
                    // The token is saved before the listener runs, so code triggered by the OTP
                    // callback already sees it. A SUCCESS reply without "apiToken" throws and
                    // stores nothing.
                    appSession.setApiToken(apiToken);
                    listener.onResult("OTP", status);
                } else if(statusCode.equals("FAILED")){
                    listener.onResult(statusCode, status);
                } else if(statusCode.equals("RLE")){
                    listener.onResult(statusCode, status);
                }
                else{
                    // For example, {"statuscode":"X","status":"y"} gives onResult("X", …) with the
                    // full JSON text as the value.
                    listener.onResult(statusCode,response);
                }
            }
            else{
                listener.onResult("ELSE", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
            }
        }catch (Exception ex){
            listener.onResult("ERROR", ex.toString());
            if(ApiConfig.debugMode)
                Log.e(TAG,  ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
        }
        if(ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }
    /**
     * Stores the listener and URL, then queues the POST with a 30-second initial timeout and
     * Volley's default retries and backoff.
     */
    public void sendRequest(ResponseListener listener, String url, Map params) {

        this.listener = listener;

        Request request = new PostRequest(url, params, this, this);

        if(ApiConfig.debugMode)
            Log.e(TAG, (url+params.toString()).toString());

        requestInfo = url;

        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
