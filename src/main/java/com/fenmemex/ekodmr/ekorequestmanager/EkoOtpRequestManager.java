/*
 * Posts a form request through the shared Volley queue and, for two recognised success replies,
 * saves data.otp_ref_id into the shared AppSession before reporting "00" to the caller's listener.
 * sendRequest stores the listener and enqueues a PostRequest that calls back into this object, and
 * parseResponse maps the reply's status fields to a result code. Other parsed replies pass the
 * server status through, and failures report "ERROR".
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

public class EkoOtpRequestManager implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "b";
    public static EkoOtpRequestManager instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public Context context;
    public static AppSession appSession;

    public EkoOtpRequestManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the one instance together with the static appSession that parseResponse
     * writes the reference into.
     */
    public static EkoOtpRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new EkoOtpRequestManager(context);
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
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    public void parseResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                // All four keys must be present. If one is missing, the reply ends in the catch as
                // "ERROR".
                String status = jsonResponse.getString("status");
                String message = jsonResponse.getString("message");
                String responseTypeId = jsonResponse.getString("response_type_id");
                String responseStatusId = jsonResponse.getString("response_status_id");

                // Two replies count as success: 0/327/0 and 0/1418/-1. Both store the reference
                // and report "00", so the caller cannot tell them apart. Any other combination,
                // for example 0/1418/0, passes the server status through.
                if (status.equals("0") && responseTypeId.equals("327") && responseStatusId.equals("0")) {
                    JSONObject data = new JSONObject(jsonResponse.getString("data"));
                    String otpRefId = data.getString("otp_ref_id");
                    // Stored before the listener is called, which matters if the callback reads
                    // the reference back from the session.
                    appSession.setOtpRefId(otpRefId);
                    listener.onResult("00", message);
                } else if (status.equals("0") && responseTypeId.equals("1418") && responseStatusId.equals("-1")) {
                    // If data or otp_ref_id is missing, the whole reply is reported as "ERROR"
                    // from the catch and no reference is stored.
                    JSONObject data = new JSONObject(jsonResponse.getString("data"));
                    String otpRefId = data.getString("otp_ref_id");
                    appSession.setOtpRefId(otpRefId);
                    listener.onResult("00", message);
                } else {
                    listener.onResult(status, message);
                }
            }

        } catch (Exception e) {
            // The raw body goes to Crashlytics before the exception, so the payload can be matched
            // to the failure.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map params) {
        // Replaces any earlier listener. A reply to an older request still in flight is delivered
        // here too.
        this.listener = listener;

        Request jsonObjectRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());

        int socketTimeout = 30000;
        // 30000 ms for the first attempt, then one retry at 60000 ms, because the multiplier of 1
        // doubles the timeout.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1);
        jsonObjectRequest.setRetryPolicy(policy);

        requestQueue.add(jsonObjectRequest);
    }
}
