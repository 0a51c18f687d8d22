/*
 * Sends a POST through the shared Volley queue and passes the server's reply to a ResponseListener
 * without parsing it. A non-empty body goes out as CASHFREE, the bodies "", "null" and "[]" go out
 * as ELSE, and a Volley error goes out as ERROR with the error's text. The class is a singleton
 * that acts as its own Volley callback, and each sendRequest overwrites its listener and
 * requestKey fields. A reply is therefore delivered to whichever listener was set last. Failures
 * are recorded to Crashlytics with the URL.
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

public class CashfreeRequest implements Response.Listener, Response.ErrorListener{
    public static final String TAG = "h";
    public static CashfreeRequest instance;
    public static AppSession appSession;
    
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * URL of the latest request, put in front of the Crashlytics records.
     */
    public String requestKey = "blank";

    public CashfreeRequest (Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static CashfreeRequest getInstance(Context context) {
        if (instance == null) {
            instance = new CashfreeRequest(context);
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
            listener.onResult("ERROR", error.toString());
            if(ApiConfig.debugMode)
                Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
        }catch (Exception ex){
            ex.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey+" "+error.toString()));
    }
    public  void handleResponse(String response){
        try {
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")){
                // The body is passed on as it came, so parsing it is up to the listener.
                listener.onResult("CASHFREE", response);
            }
            else{
                listener.onResult("ELSE", response);
            }
        }catch (Exception ex){
            // Reached only when the response is null or the listener throws; the body is then
            // recorded with the URL.
            listener.onResult("ERROR", ex.toString());
            if(ApiConfig.debugMode)
                Log.e(TAG,  ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey+" "+response));
        }
        if(ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }
    /**
     * Replaces the listener and URL before queueing, and uses a 30-second initial timeout with
     * Volley's default retries and backoff.
     */
    public void sendRequest(ResponseListener listener, String url, Map params) {

        this.listener = listener;

        Request request = new PostRequest(url, params, this, this);

        if(ApiConfig.debugMode)
            Log.e(TAG, (url+params.toString()).toString());

        requestKey = url;

        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
