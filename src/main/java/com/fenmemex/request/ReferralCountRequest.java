/*
 * Fetches referral totals and saves them in the session. sendRequest stores the listener and a
 * request summary, then queues a POST. handleResponse reads statuscode and status. On SUCCESS it
 * copies three counts from data into AppSession before telling the listener REF_CLICK. Other codes
 * pass through with their status text. Transport failures get one fixed connection message.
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

import org.json.JSONObject;

public class ReferralCountRequest implements Response.Listener, Response.ErrorListener {
    public static ReferralCountRequest instance = null;
    public static AppSession sessionManager;
    public static final String TAG = ReferralCountRequest.class.getSimpleName();
    public RequestQueue requestQueue;
    public Context context;

    public ResponseListener listener;

    public String lastRequest = "blank";
    public ReferralCountRequest(Context ctx) {
        this.context = ctx;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    public static ReferralCountRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new ReferralCountRequest(ctx);
            sessionManager = new AppSession(ctx);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The message is the same for any failure. The actual error goes only to the debug log and
        // to Crashlytics.
        listener.onResult("ERROR","Please Check The Internet Connection.. Internet Connection is slow.");
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // The body is parsed before the placeholder check, so "", "[]" and "null" fail here
            // and reach the catch as ERROR, not ELSE.
            JSONObject jsonResponse = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                String statuscode = jsonResponse.getString("statuscode");
                String status = jsonResponse.getString("status");

                if (statuscode.equals("SUCCESS")) {
                    // Without data the session keeps its old counts, yet the listener still gets
                    // REF_CLICK.
                    if (jsonResponse.has("data")) {
                        // data is read as text and parsed again, so it may arrive as an object or
                        // as a string holding one.
                        JSONObject data = new JSONObject(jsonResponse.getString("data"));

                        // The counts are saved one at a time. If UserCreatedCount is missing,
                        // ReferralClickCount is already stored but TotalRewards is not, and the
                        // listener gets ERROR.
                        sessionManager.setReferralClickCount(data.getString("ReferralClickCount"));
                        sessionManager.setUserCreatedCount(data.getString("UserCreatedCount"));
                        sessionManager.setTotalRewards(data.getString("TotalRewards"));
                    }

                    listener.onResult("REF_CLICK", status);
                } else if (statuscode.equals("FAILED")) {
                    // FAILED and every other code give the listener the server's code and status
                    // text unchanged.
                    listener.onResult(statuscode, status);
                } else {
                    listener.onResult(statuscode, status);
                }
            }else {
                listener.onResult("ELSE", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+response));
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+response));
        }
        if (ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        this.listener = responseListener;
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());
        // Only parameter names go into the summary: URL U with keys a and b gives "U[a, b]".
        lastRequest = url.toString()+params.keySet().toString();
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
