/*
 * Posts a request and hands the raw reply to a ResponseListener. A non-empty body goes out as
 * OTP_LOGINOTP, "", "null" or "[]" go out as ELSE, and a Volley error goes out as ERROR with the
 * error's text. The singleton acts as its own Volley callback and keeps one listener and one
 * requestInfo, both replaced by each sendRequest. The ELSE and error cases are recorded to
 * Crashlytics with the URL; successful replies are not.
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

public class LoginOtpRequest implements Response.Listener, Response.ErrorListener{
    public static final String TAG = "h0";
    public static LoginOtpRequest instance;
    public static AppSession appSession;
    
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public String requestInfo = "blank";

    public LoginOtpRequest (Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static LoginOtpRequest getInstance(Context context) {
        if (instance == null) {
            instance = new LoginOtpRequest(context);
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
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")){
                listener.onResult("OTP_LOGINOTP", response);
            }
            else{
                listener.onResult("ELSE", response);
                // An empty-looking body is recorded as well as reported as ELSE, so it shows up in
                // Crashlytics next to real exceptions.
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
     * The listener must be non-null by the time Volley delivers the reply. The request uses a
     * 30-second initial timeout with Volley's default retries and backoff.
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
