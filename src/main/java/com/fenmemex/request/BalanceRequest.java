/*
 * Fetches the account balances with a POST and saves them in the session. sendRequest stores the
 * listener and a short request summary, then queues the request with this object as both its
 * success and error handler. Volley then calls onResponse, which hands the body to handleResponse,
 * or calls onErrorResponse. One instance from getInstance serves every caller, so each send
 * replaces the listener that all later results reach. The static session object that
 * handleResponse writes through is created only in getInstance.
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

public class BalanceRequest implements Response.Listener, Response.ErrorListener {
    /**
     * Created on the first getInstance call only; later calls ignore their context argument.
     */
    public static BalanceRequest instance = null;
    public static AppSession sessionManager;
    public static final String TAG = BalanceRequest.class.getSimpleName();
    public RequestQueue requestQueue;
    public Context context;

    public ResponseListener listener;
    /**
     * Holds the URL and parameter names of the latest send, and is put in front of every
     * Crashlytics report.
     */
    public String lastRequest = "blank";
    public BalanceRequest(Context ctx) {
        this.context = ctx;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    public static BalanceRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new BalanceRequest(ctx);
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
        // The listener gets the error's text with code ERROR, and the HTTP status is not looked
        // at.
        listener.onResult("ERROR",error.toString());
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // A null body throws here and ends in the catch as ERROR, while the three placeholder
            // bodies go to the ELSE branch.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject joRes           = new JSONObject(response);

                String statuscode   = joRes.getString("statuscode");
                String status       = joRes.getString("status");

                if (statuscode.equals("SUCCESS")) {
                    String balance     = joRes.getString("balance");
                    String dmrbalance  = joRes.getString("dmrbalance");

                    // Both balances are saved before the listener runs, so a listener that reads
                    // the session sees the new values.
                    sessionManager.setMainBalance(balance);
                    sessionManager.setDmrBalance(dmrbalance);
                    listener.onResult(statuscode, status);

                } else if (statuscode.equals("FAILED")) {
                    listener.onResult(statuscode, status);
                } else if (statuscode.equals("RLE")) {
                    listener.onResult(statuscode, status);
                } else {
                    // An unlisted code gives the listener the whole raw body instead of the status
                    // text.
                    listener.onResult(statuscode, response);
                }
            }else {
                listener.onResult("ELSE", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+response));
            }
        } catch (Exception e) {
            listener.onResult("ERROR",e.toString());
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
        // Only key names are kept, not values: URL U with keys a and b gives "U[a, b]".
        lastRequest = url.toString()+params.keySet().toString();
        // The request has a 30-second timeout and uses Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
