/*
 * Sends a POST through the shared Volley queue and reports the JSON reply to a ResponseListener,
 * keeping an OTP reference in the AppSession on success. sendRequest stores the listener and
 * queues a PostRequest that calls back into this object, and onResponse passes the body to
 * parseResponse. Only a reply with status 0, response_type_id 321 and response_status_id 0 stores
 * data.otp_ref_id and is reported as "OTP"; other replies pass their status and message through.
 * getInstance creates the instance and session once and shares them.
 */
package com.fenmemex.ekodmr.ekorequestmanager;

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

public class OtpResponseHandler implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "k";

    public Context context;
    public static OtpResponseHandler instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * Created once with the first instance; parseResponse writes otp_ref_id into it.
     */
    public static AppSession session;

    public OtpResponseHandler(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static OtpResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new OtpResponseHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {

        String resp = (String) response;
        parseResponse(resp);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley failure, including a timeout after the one retry, reaches the listener as
        // "ERROR" and leaves the stored reference unchanged.
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    public void parseResponse(final String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);

            } else {
                // Each key must exist or the catch reports "ERROR"; getString turns numeric ids
                // into text such as "321".
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                String response_type_id = jsonObject.getString("response_type_id");
                String response_status_id = jsonObject.getString("response_status_id");

                // All three ids must match: status 0 and type 321 with status id 1 falls to the
                // else branch and reaches the listener as ("0", message).
                if (status.equals("0") && response_type_id.equals("321") && response_status_id.equals("0")) {


                    // data is read as text and parsed again, so both a nested object and a JSON
                    // string form work.
                    JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                    String otp_ref_id = dataObj.getString("otp_ref_id");

                    // Stored before the listener runs, so an onResult handling "OTP" can already
                    // read the new reference from the session.
                    session.setOtpRefId(otp_ref_id);

                    listener.onResult("OTP", message);


                } else {
                    listener.onResult(status, message);
                }
            }

        } catch (Exception e) {
            // The raw body is logged to Crashlytics before the exception so the report shows what
            // failed to parse.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, final Map params) {
        // Overwrites the listener of any earlier call, so overlapping requests all report to the
        // latest one.
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        //Setting the retry policy and adding the request to the queue
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0F));

        // 30 s timeout and one retry; with multiplier 1.0 Volley lets the retry wait up to 60 s.
        requestQueue.add(request);
    }
}
