/*
 * Posts a form request through the shared Volley queue and reports the parsed JSON outcome to a
 * ResponseListener, marking success with PINV. One instance is created on the first getInstance
 * call and reused; sendRequest saves the listener and a key of URL plus parameter names, then
 * Volley answers through onResponse or onErrorResponse on that instance. The listener field is
 * replaced on every send, so overlapping requests all report to the last listener set.
 */
package com.fenmemex.secure;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PinVerifyRequestManager implements Response.Listener, Response.ErrorListener {
    public static final String LOG_TAG = "b";
    public static PinVerifyRequestManager instance;
    public static AppSession appSession;
    public Context context;
    public RequestQueue requestQueue;
    public String lastRequestKey="blank";
    public PinVerifyRequestManager(Context context){
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /* Returns the shared instance, creating it on first use. */
    public static PinVerifyRequestManager getInstance(Context context){
        // Later calls return the first instance whatever context they pass; the static AppSession
        // is made at the same moment.
        if(instance==null) {
            instance = new PinVerifyRequestManager(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    public ResponseListener callback;
    @Override
    public void onResponse(Object response) {
        // Volley's raw response is cast to String before parsing; a different type would throw
        // from this method before handleResponse's catch applies.
        String result = (String) response;
        handleResponse(result);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener hears ERROR with the error's text before the debug log and the crash
        // report.
        callback.onResult("ERROR",error.toString());
        if(ApiConfig.debugMode)
            Log.e(LOG_TAG,"onErrorResponse  :: " + error.toString() );
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestKey+" "+error.toString()));
    }
    public void handleResponse(String result) {
        try {
            // Constructing the JSONObject first means malformed or non-object bodies jump straight
            // to the catch block.
            JSONObject jsonObject = new JSONObject(result);
            if (!result.equals("null") && !result.equals("") && !result.equals("[]")){
                String statuscode = jsonObject.getString("statuscode");
                String message = jsonObject.getString("status");
                // For example {"statuscode":"FAILED","status":"Low balance"} yields
                // onResult("FAILED", "Low balance"), while SUCCESS yields PINV with the status
                // text and unknown codes pass the full body.
                if (statuscode.equals("SUCCESS")) {
                    callback.onResult("PINV",message);
                } else if (statuscode.equals("FAILED")) {
                    callback.onResult(statuscode,message);
                } else {
                    callback.onResult(statuscode,result);
                }
            } else {
                callback.onResult("ELSE",result);
                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestKey+" "+result));
            }
        } catch (Exception e) {
            // Also reached when statuscode or status is absent, because getString throws rather
            // than returning null.
            callback.onResult("ERROR",e.toString());

            if(ApiConfig.debugMode)
                Log.e(LOG_TAG,e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestKey+" "+result));

        }
        if(ApiConfig.debugMode) {
            Log.e(LOG_TAG, "Response  :: " + result);

        }

    }
    public void sendRequest(final ResponseListener callback, String url, final Map map) {
        // Must be set before queuing so the reply handlers report to this caller.
        this.callback = callback;
        Request jsonObjectRequest;
        jsonObjectRequest = new PostRequest(url, map, this, this);
        String described = describe(map);
        if(ApiConfig.debugMode) {
            Log.e(LOG_TAG, url.toString() + described);
        }
        // Stored for crash reports with the parameter names only, so no values are sent.
        lastRequestKey = url+map.keySet().toString();
        // 30000 ms timeout per attempt and one retry, scaled by Volley's default backoff
        // multiplier.
        jsonObjectRequest
                .setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds a log string from a copy of the map in which any PIN, API token or request id value
     * reads ****.
     */
    private static String describe(Map map) {
        if (map == null) {
            return "null";
        }
        Map<Object, Object> copy = new HashMap<Object, Object>(map);
        Object[] hiddenKeys = {ApiConfig.pinKey, ApiConfig.apiTokenKey, ApiConfig.requestIdKey};
        for (Object key : hiddenKeys) {
            if (copy.containsKey(key)) {
                copy.put(key, "****");
            }
        }
        return copy.toString();
    }

}
