/*
 * Posts a logout request and reads a JSON reply with statuscode and status. Both SUCCESS and
 * FAILED are reported under the single tag "LOGOUT" with the status text, so the listener cannot
 * tell them apart by tag. Any other statuscode is forwarded with the whole raw body instead of
 * status. HTTP failures are mapped to ApiConfig messages, and failures of either kind are recorded
 * in Crashlytics with the latest URL and parameter names.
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

public class LogoutRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "g0";
    public static LogoutRequest instance = null;
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    public String lastRequest= "blank";

    /**
     * Each postRequest call sets this field, so replies go to the most recent listener.
     */
    public ResponseListener listener;

    public LogoutRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The first call creates both the instance and the static session; later calls ignore their
     * context.
     */
    public static LogoutRequest getInstance(Context context) {
        if (instance == null) {
            instance = new LogoutRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Errors without a network response are sent to the listener with the generic message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // For example, 404 gives notFoundMessage, while 401, which has no case of its own,
                // gives "401 - " plus the generic message.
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
            // This catch also traps exceptions thrown by the listener, and the listener is then
            // called again with their text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    @Override
    public void onResponse(Object response) {
        handleLogoutResponse((String) response);
    }

    public void handleLogoutResponse(String response) {

        JSONObject jsonObject = null;
        try {

            // The body is parsed before the emptiness check, so any body that is not a JSON
            // object, "[]" among them, throws here and reaches the listener as "ERROR".
            jsonObject = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // Both keys are required; a missing one sends the reply to the catch as "ERROR".
                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");

                if (statuscode.equals("SUCCESS")) {
                    listener.onResult("LOGOUT", status);
                } else if (statuscode.equals("FAILED")) {
                    listener.onResult("LOGOUT", status);
                } else {
                    // The raw body, not status, is passed here. For example, a statuscode of "RLE"
                    // arrives as ("RLE", whole JSON text).
                    listener.onResult(statuscode, response);
                }

            } else {
                listener.onResult("ELSE", response);
            }

        } catch (Exception ex) {
            listener.onResult("ERROR", ex.toString());
            // The report carries the URL and parameter names of the latest request plus the body
            // that failed.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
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
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        lastRequest = url + params.keySet().toString();
        // The first attempt times out after 30 s, with one retry at 60 s, from Volley's default
        // retry count and backoff multiplier of 1.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sr);

    }

}
