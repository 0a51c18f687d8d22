/*
 * Posts a form request through the shared Volley queue and turns the reply into a single onResult
 * call on a ResponseListener. A JSON object's "status" goes out as ACCEPT, an empty-looking body
 * goes out as ELSE, and parse or network failures go out as ERROR. sendRequest stores the listener
 * and URL, then queues a PostRequest whose anonymous callbacks restore those values before
 * delegating to onResponse or onErrorResponse. The class is used as a singleton, so all callers of
 * getInstance share the listener and requestInfo fields. Failures are also recorded to
 * Crashlytics, prefixed with the request URL.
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

import java.util.Map;

import org.json.JSONObject;

public class AcceptRequest implements Response.Listener, Response.ErrorListener{
    public static final String TAG = "i1";
    /**
     * Created on the first getInstance call; later calls return it and ignore their Context
     * argument.
     */
    public static AcceptRequest instance;
    /**
     * Assigned only inside getInstance, together with instance, so building the class with its
     * constructor leaves this field as it was.
     */
    public static AppSession appSession;
    
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * URL of the latest request, put in front of each Crashlytics record so a failure can be
     * traced to its endpoint.
     */
    public String requestInfo = "blank";;

    public AcceptRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static AcceptRequest getInstance(Context context) {
        if (instance == null) {
            instance = new AcceptRequest(context);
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
            // If there is no network response, as on a timeout, the listener gets the generic
            // error message.
            if (networkResponse == null || networkResponse.data == null) {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            } else {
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
            }
        }catch (Exception ex){
            Log.e("Exception"," == "+ex);
            listener.onResult("ERROR", ex.toString());
        }
        // Recorded after the listener has been called, whichever branch ran, with the URL in front
        // so reports can be grouped by endpoint.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
    }
    /**
     * Uses the listener without a null check, so sendRequest must have set it before a body
     * arrives here.
     */
    public  void handleResponse(String response){
        try {
            // "", "null" and "[]" are checked before parsing, so they reach the listener as ELSE.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")){
                JSONObject json = new JSONObject(response);

                // read for its validation only; a missing key goes to the error path
                json.getString("statuscode");
                final String status = json.getString("status");
                // The statuscode value does not change the outcome: any object holding both keys
                // is reported as ACCEPT with its status text.
                listener.onResult("ACCEPT", status);
            }
            else{
                listener.onResult("ELSE", response);
            }
        }catch (Exception ex){
            // A missing key, a non-object body or a null response (which throws on equals) all end
            // here, and the raw body is recorded together with the URL.
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
            listener.onResult("ERROR", ex.toString());
            if(ApiConfig.debugMode)
                Log.e(TAG,  ex.toString());
        }
        if(ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }
    /**
     * Stores the listener at once and queues a POST with a 30-second initial timeout and Volley's
     * default retry count and backoff multiplier.
     */
    public void sendRequest(final ResponseListener listener, final String url, Map params) {

        this.listener = listener;

        Request request = new PostRequest(url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Restoring the captured listener and URL here sends each reply to the caller that
                // made it, even if a later sendRequest on this shared instance has replaced the
                // fields in the meantime.
                AcceptRequest.this.listener = listener;
                requestInfo = url;
                AcceptRequest.this.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AcceptRequest.this.listener = listener;
                requestInfo = url;
                AcceptRequest.this.onErrorResponse(error);
            }
        });

        if(ApiConfig.debugMode)
            Log.e(TAG, (url+params.toString()).toString());

        requestInfo = url;
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
