/*
 * Posts a request and reports the reply according to its "statuscode". SUCCESS becomes ("UNLOCK",
 * status), FAILED stays ("FAILED", status), and any other code is passed with the whole body.
 * Empty or non-object bodies and missing keys are reported as ERROR, and HTTP failures as ERROR
 * with a message chosen by status code; failures are recorded to Crashlytics with the URL. The
 * singleton acts as its own Volley callback and holds one listener and one requestInfo, both
 * replaced by each sendRequest.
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

public class UnlockRequest implements Response.Listener, Response.ErrorListener{
    public static final String TAG = "h1";
    /**
     * Created on the first getInstance call; the Context passed on later calls is ignored.
     */
    public static UnlockRequest instance;
    public static AppSession appSession;
    
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public String requestInfo = "blank";;

    public UnlockRequest (Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static UnlockRequest getInstance(Context context) {
        if (instance == null) {
            instance = new UnlockRequest(context);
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
           // Errors with no network response, such as a timeout or no connection, send the generic
           // message to the listener; they are also recorded to Crashlytics below.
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
            // Parsing comes first, so "", "null" and "[]" throw here and reach the listener as
            // ERROR, not through the ELSE branch.
            JSONObject json = new JSONObject(response);
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")){

                final String statusCode = json.getString("statuscode");
                // Both fields must be present whatever the code, or getString throws and the reply
                // is reported as ERROR.
                final String status = json.getString("status");
                if (statusCode.equals("SUCCESS")) {
                    // Only SUCCESS is renamed; the listener receives UNLOCK with the status text.
                    listener.onResult("UNLOCK", status);
                } else if(statusCode.equals("FAILED")){
                    listener.onResult(statusCode, status);
                }else{
                    // For example, {"statuscode":"RLE","status":"wait"} calls onResult("RLE", …)
                    // with the full JSON text as the value, whereas OtpVerifyRequest passes the
                    // status for RLE.
                    listener.onResult(statusCode,response);
                }
            }
            else{
                listener.onResult("ELSE", response);
            }
        }catch (Exception ex){
            listener.onResult("ERROR", ex.toString());
            // The raw body is recorded with the URL so the malformed reply can be inspected.
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
            if(ApiConfig.debugMode)
                Log.e(TAG,  ex.toString());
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

        // The parameters are rendered with MapUtils.mapToString for this debug line.
        if(ApiConfig.debugMode)
            Log.e(TAG, (url+MapUtils.mapToString(params)).toString());

        requestInfo = url;

        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
