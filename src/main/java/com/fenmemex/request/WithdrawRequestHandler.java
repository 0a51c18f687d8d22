/*
 * Posts a request through the shared Volley queue once and reports the JSON reply to the listener
 * stored by sendRequest. SUCCESS and PENDING are both reported under the tag "WITHDRAW" with the
 * status text, while FAILED and any other code pass the code and the status text. Network errors
 * are not mapped by HTTP code; the listener gets "ERROR" with the error's own text. Errors and
 * parse failures are reported to Crashlytics with lastRequest attached.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.Map;

import org.json.JSONObject;

public class WithdrawRequestHandler implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "a1";

    public Context context;
    public static WithdrawRequestHandler instance = null;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public static AppSession appSession;
    public String lastRequest = "blank";

    public WithdrawRequestHandler(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static WithdrawRequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new WithdrawRequestHandler(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object object) {
        handleResponse((String) object);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The message is Throwable's toString, which is the error class name followed by any
        // message.
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {

            String status, statuscode, message;
            JSONObject jsonObject = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // A missing statuscode or status makes getString throw, which reports ERROR with
                // the exception text.
                statuscode = jsonObject.getString("statuscode");
                status = jsonObject.getString("status");

                if (statuscode.equals("SUCCESS")) {
                    message = status;
                    listener.onResult("WITHDRAW", message);

                } else if (statuscode.equals("PENDING")) {
                    // Tagged the same as SUCCESS, so only the status text tells a pending reply
                    // from a completed one.
                    message = status;
                    listener.onResult("WITHDRAW", message);

                } else if (statuscode.equals("FAILED")) {
                    message = status;
                    listener.onResult(statuscode, message);

                } else {
                    // Unknown codes pass the status text here rather than the raw body.
                    message = status;
                    listener.onResult(statuscode, message);
                }

            } else {
                listener.onResult("ELSE", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            }

        } catch (Exception ex) {
            listener.onResult("ERROR", ex.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, ex.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));

        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        // Replaces the listener of any request still in flight.
        listener = responseListener;
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Holds the URL and parameter names only; the debug log above includes the values.
        lastRequest = url.toString() + params.keySet().toString();
        int socketTimeout = 30000;
        // 30 s timeout with no retry, so a timed-out withdrawal is not sent a second time.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // With zero retries the backoff multiplier has no effect, and the request is attempted
        // once.
        request.setRetryPolicy(policy);
        requestQueue.add(request);

    }


}
