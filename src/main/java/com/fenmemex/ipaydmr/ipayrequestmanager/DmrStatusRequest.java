/*
 * Posts a status query through the shared Volley queue and reports the outcome to a
 * ResponseListener as a code and a message. getInstance returns one shared instance, and
 * sendRequest stores the listener and queues the request. Volley then calls onResponse, which
 * passes the body to parseResponse, or it calls onErrorResponse. Every network error yields the
 * same connectivity message whatever the HTTP status, and it is not sent to Crashlytics.
 */
package com.fenmemex.ipaydmr.ipayrequestmanager;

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

public class DmrStatusRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "o";
    public static DmrStatusRequest instance;
    public RequestQueue requestQueue;
    public Context context;

    public static AppSession appSession;
    public ResponseListener listener;

    public DmrStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    public static DmrStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new DmrStatusRequest(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        parseResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {


        // Called on any Volley error, including HTTP error codes, so a 500 and a timeout look the
        // same to the listener.
        listener.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (ApiConfig.debugMode)
            Log.e(TAG, "onErrorResponse  :: " + error.toString());

    }

    public void parseResponse(String response) {

        try {
            //convert the json string back to object


            JSONObject obj = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                String strresult = obj.getString("status");
                String strremark = obj.getString("remark");
                // The comparison is exact and case-sensitive: "SUCCESS" maps to "SIPAY" and
                // "PENDING" to "PIPAY". Any other status, such as "FAILED", is passed on unchanged
                // as the code.
                if (strresult.equals("SUCCESS")) {
                    listener.onResult("SIPAY", strremark);

                } else if (strresult.equals("PENDING")) {
                    listener.onResult("PIPAY", strremark);


                } else {
                    listener.onResult(strresult, strremark);


                }
            } else {

                listener.onResult("ELSE", "Data not available at this time");


            }


        } catch (Exception e) {
            // Logs the raw response as a breadcrumb before recording the exception, then reports
            // the exception text as an ERROR.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode)
                Log.e(TAG, e.toString());
        }

        if (ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);


    }

    public void sendRequest(ResponseListener context, String host, Map params) {


        this.listener = context;
        Request jsonReq = new PostRequest(host, params, this, this);

        if (ApiConfig.debugMode)
            Log.e(TAG, host.toString() + params.toString());

        // The timeout is 30000 ms, a tenth of the balance request's timeout, with no retry, so a
        // timed-out transfer is not sent a second time.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(jsonReq);
    }

}
