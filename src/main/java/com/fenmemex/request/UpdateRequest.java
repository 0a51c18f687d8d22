/*
 * Posts an update request and reads a JSON object reply with statuscode and status fields. SUCCESS
 * is reported to the listener as UPDATE and any other code under its own name, always with the
 * status text. Each sendRequest wraps the instance's callbacks in anonymous ones that capture that
 * call's listener and put it back into the shared field before delegating. HTTP failures become
 * ERROR results with a message picked by status code. Parse or reporting failures become ERROR
 * results with the exception text, and each is also recorded in Crashlytics.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

public class UpdateRequest implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = UpdateRequest.class.getSimpleName();
    public static UpdateRequest instance;
    public RequestQueue requestQueue;
    public Context context;
    public static AppSession sessionManager;
    public ResponseListener listener;
    public String requestInfo = "blank";

    public UpdateRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context)
                .getRequestQueue();
    }

    public static UpdateRequest getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateRequest(context);
            sessionManager = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(String response) {
        parseResponse(response);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            // Errors without a network response, such as a timeout, are reported with the generic
            // message and recorded.
            NetworkResponse networkResponse = error.networkResponse;
            // Example: a 504 reply reports the gateway timeout message; any unlisted code such as
            // 429 reports "429 - " plus the generic message.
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

                if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // Exceptions from the listener itself also land here, so it can be told ERROR right
            // after a failed report.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
    }


    public void parseResponse(String response) {
        try {
            // Parsing comes first, so "", "null" and "[]" throw here and are reported as ERROR
            // with the exception text.
            JSONObject object = new JSONObject(response);
            if (!response.equals("null") && !response.equals("")&& !response.equals("[]")) {
                String stcode = object.getString("statuscode");
                String status = object.getString("status");
                // Only SUCCESS is renamed: {"statuscode":"SUCCESS","status":"Updated"} reaches the
                // listener as UPDATE with Updated, while FAILED or any other code keeps its own
                // name.
                if (stcode.equals("SUCCESS")) {
                    listener.onResult("UPDATE", status);
                } else if (stcode.equals("FAILED")) {
                    listener.onResult(stcode, status);
                }  else {
                    listener.onResult(stcode, status);
                }
            } else {
                listener.onResult("ELSE", response);
            }
        } catch (Exception ex) {
            // Also taken when either field is missing, since getString throws for an absent key.
            listener.onResult("ERROR", ex.toString());
            if (ApiConfig.debugMode) Log.e(TAG, ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }


    public void sendRequest(final ResponseListener listener, String req_url, final Map<String, String> parms) {
        this.listener = listener;
        final PostRequest stringRequest = new PostRequest(req_url,
                parms, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Restoring the listener captured for this call before delegating keeps
                        // this reply from going to a listener set by a later sendRequest.
                        UpdateRequest.this.listener = listener;
                        UpdateRequest.this.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UpdateRequest.this.listener = listener;
                        UpdateRequest.this.onErrorResponse(error);
                    }
                });
        if (ApiConfig.debugMode) {
            Log.e(TAG, req_url + (MapUtils.mapToString(parms)));
        }
        // requestInfo is not restored by the callbacks, so crash records name the url and
        // parameter names of the latest call, such as update.php[userid, amount].
        requestInfo = req_url+parms.keySet().toString();
        // 30 s timeout, one retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
