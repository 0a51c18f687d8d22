/*
 * Sends POST requests with string parameters through a shared Volley queue and reports each reply
 * to a ResponseListener as a key and a value. sendRequest stores the listener and a summary of the
 * request, then Volley calls onResponse or onErrorResponse. A good reply gives "PIN" with the
 * reply's "valid" field, and failures give "ERROR" and are also recorded in Crashlytics with the
 * stored summary.
 */
package com.fenmemex.secure;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.Map;

import org.json.JSONObject;

public class PinVerifier implements Response.Listener, Response.ErrorListener{
    public static final String TAG = "i";
    public static PinVerifier instance;
    public static AppSession session;
    public ResponseListener listener;
    
    public RequestQueue requestQueue;
    public String lastRequest = "blank";
    public Context context;

    public PinVerifier(Context context) {

        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).
                getRequestQueue();
    }

    /**
     * Creates the shared instance and its AppSession only on the first call, so the Context passed
     * in later calls is ignored.
     */
    public static PinVerifier getInstance(Context context) {

        if (instance == null) {
            instance = new PinVerifier(context);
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
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(this.lastRequest+" "+error.toString()));
    }

    /**
     * A reply that does not parse as a JSON object, or has no "valid" key, throws and goes to the
     * catch, which reports "ERROR" with the exception text.
     */
    public void handleResponse(String response) {
        try {
            JSONObject headerObject = new JSONObject(response);
            if (response.equals("null")|| response.equals("")|| response.equals("[]")) {
                listener.onResult("ELSE", response);
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(this.lastRequest+" "+response));
            } else {

                String code = headerObject.getString("valid");
                listener.onResult("PIN", code);

            }

        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(this.lastRequest+" "+response));
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    /**
     * The listener field is replaced on every call, and the instance is shared, so each reply goes
     * to whichever caller sent a request last.
     */
    public void sendRequest(ResponseListener responseListener,String url,Map<String, String> jsonParams) {

        this.listener = responseListener;
        Request postRequest = new PostRequest(url,jsonParams,this,this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString()+ jsonParams.toString());
        // Only the parameter names are kept, not their values, and this text is attached to the
        // Crashlytics records.
        lastRequest = url.toString()+ jsonParams.keySet().toString();
        // Allows one retry: the first attempt times out after 30000 ms, and the retry's timeout
        // grows by 30000 × 1.0 to 60000 ms.
        postRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(postRequest);
    }
}
