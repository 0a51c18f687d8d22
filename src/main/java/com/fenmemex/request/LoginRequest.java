/*
 * Posts login parameters and reads a JSON reply with statuscode and status. On SUCCESS it stores
 * the reply's apiToken in the app session, then passes statuscode and status to the listener.
 * Every other statuscode, including FAILED and RLE, is forwarded unchanged. The bodies "null", ""
 * and "[]" go as "ELSE", and network or parse failures arrive as "ERROR". The token is stored in
 * the static session that getInstance creates, so getInstance must have run before a reply is
 * handled.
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
import com.fenmemex.utils.MapUtils;

import java.util.Map;

import org.json.JSONObject;

public class LoginRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "e0";
    public static LoginRequest instance = null;
    /**
     * This field is set only by getInstance, together with instance, on the first call.
     */
    public static AppSession session;

    public Context context;
    public RequestQueue requestQueue;
    public String lastRequest = "blank";
    /**
     * Holds the latest postRequest's listener; every reply and error is routed to it.
     */
    public ResponseListener listener;

    public LoginRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static LoginRequest getInstance(Context context) {
        if (instance == null) {
            instance = new LoginRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }



    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            // Errors without a network response, such as timeouts, are sent with the generic message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // Known codes map to ApiConfig messages. Any other code, for example 401, gives
                // "401 - " followed by the generic message.
                switch (error.networkResponse.statusCode) {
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
                        int code = error.networkResponse.statusCode;
                        listener.onResult("ERROR", code + " - " + ApiConfig.genericErrorMessage);
                        break;
                }
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }

        } catch (Exception e) {
            // This catch also traps exceptions thrown by the listener itself, which is then called
            // again with the exception text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // This is recorded on every error path, after the listener has been called.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    @Override
    public void onResponse(Object response) {
        handleLoginResponse((String) response);
    }

    public void handleLoginResponse(String response) {

        JSONObject jsonObject = null;
        try {

            // The check runs before parsing, so these three bodies skip JSON entirely; any other
            // body must be a JSON object.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                jsonObject = new JSONObject(response);
                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");

                if (statuscode.equals("SUCCESS")) {
                    // The token is read only on SUCCESS. If apiToken is absent, getString throws,
                    // no token is stored, and the listener gets "ERROR" instead of SUCCESS.
                    String apiToken = jsonObject.getString("apiToken");
                    session.setApiToken(apiToken);
                    listener.onResult(statuscode, status);
                } else if (statuscode.equals("FAILED")) {
                    listener.onResult(statuscode, status);
                } else if (statuscode.equals("RLE")) {
                    listener.onResult(statuscode, status);
                } else {
                    listener.onResult(statuscode, status);
                }

            } else {
                listener.onResult("ELSE", response);
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            listener.onResult("ERROR", ex.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, ex.toString());
            }
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    public void postRequest(ResponseListener listener, String url, Map params) {

        this.listener = listener;
        Request sr = new PostRequest(url, params, this,
                this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));
        }
        // Only the URL is kept for crash reports; unlike the sibling classes, parameter names are
        // left out.
        lastRequest = url.toString();
        // The first attempt times out after 30 s, with one retry at 60 s, from Volley's default
        // retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sr);

    }

}
