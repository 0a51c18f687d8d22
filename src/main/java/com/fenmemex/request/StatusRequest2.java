/*
 * Posts a request and forwards the reply's "statuscode" and "status" fields straight to the
 * listener as the result key and value, so the server's code decides which key the caller sees.
 * The bodies "", "null" and "[]" go out as ELSE, parse failures go out as ERROR with the exception
 * text, and HTTP errors go out as ERROR with a message chosen by status code. sendRequest records
 * the listener and URL on the singleton and queues a POST with this object as both Volley
 * callbacks. The URL is put in front of every Crashlytics record.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

public class StatusRequest2 implements Response.Listener, Response.ErrorListener{
    public static final String TAG = "i";
    /**
     * Created on the first getInstance call; the Context passed on later calls is ignored.
     */
    public static StatusRequest2 instance;
    public static AppSession appSession;
    
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * Replaced by each sendRequest, so it names the latest request, which is not always the one
     * whose reply is being handled.
     */
    public String requestInfo = "blank";

    public StatusRequest2 (Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static StatusRequest2 getInstance(Context context) {
        if (instance == null) {
            instance = new StatusRequest2(context);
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
            NetworkResponse networkResponse = error.networkResponse;
            // Without a network response (timeout, no connection) the listener gets the generic
            // error message.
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
                if(ApiConfig.debugMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        }catch (Exception ex){
            Log.e("Exception"," == "+ex);
            listener.onResult("ERROR", ex.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
    }
    public  void handleResponse(String response){
        try {
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")){

                JSONObject json = new JSONObject(response);
                final String statusCode = json.getString("statuscode");
                final String status = json.getString("status");
                // For example, {"statuscode":"SUCCESS","status":"Done"} calls onResult("SUCCESS",
                // "Done"). A reply missing either key throws and becomes ERROR.
                listener.onResult(statusCode, status);
            }
            else{
                listener.onResult("ELSE", response);
            }
        }catch (Exception ex){
            // Also reached for a null response, since equals on it throws; the raw body is
            // recorded with the URL.
            listener.onResult("ERROR", ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
            if(ApiConfig.debugMode)
                Log.e(TAG,  ex.toString());
        }
        if(ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }
    public void sendRequest(ResponseListener listener, String url, Map params) {

        this.listener = listener;

        Request request = new PostRequest(url, params, this, this);

        // The parameters are rendered with MapUtils.mapToString for this debug line.
        if(ApiConfig.debugMode)
            Log.e(TAG, (url+MapUtils.mapToString(params)).toString());

        requestInfo = url;

        // Uses a 30-second initial timeout with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
