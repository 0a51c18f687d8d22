/*
 * Fetches the login history. It posts the request, reads a JSON object whose "statuscode" and
 * "status" fields decide the outcome, turns each entry of its "data" array into a LastLogin, and
 * publishes the list in AppData.lastLoginList. Results reach the ResponseListener of the latest
 * sendRequest as a tag plus text: "LASTLOGIN" on success, "ELSE" for another statuscode or an
 * empty-looking reply, and "ERROR" for HTTP failures and parse errors. HTTP failures map status
 * codes to fixed ApiConfig messages and, like parse errors, are recorded in Crashlytics under
 * requestKey.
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
import com.fenmemex.model.LastLogin;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastLoginRequest implements Response.Listener, Response.ErrorListener {

    public static LastLoginRequest instance;
    public static AppSession appSession;
    public static final String TAG = LastLoginRequest.class.getSimpleName();

    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * A new list is built on each reply; on success, AppData.lastLoginList points at this same
     * list.
     */
    public List beans;
    public String requestKey = "blank";


    public LastLoginRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static LastLoginRequest getInstance(Context context) {
        if (instance == null) {
            instance = new LastLoginRequest(context);
            appSession = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                // Four codes get their own message; any other code is put before the generic one,
                // so 403 gives "403 - " followed by ApiConfig.genericErrorMessage.
                if (response.statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (response.statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (response.statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (response.statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", response.statusCode + " - " + ApiConfig.genericErrorMessage);
                }

                if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                // There is no response body, as with a timeout or lost connection, so only the
                // generic message can be given.
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // Made fresh before any check, so a success reply with no "data" key publishes an
            // empty list.
            beans = new ArrayList();
            // These three texts count as no records and give "ELSE" with a fixed message, leaving
            // AppData untouched.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject obj = new JSONObject(response);
                // getString throws if either key is missing, which sends "ERROR" to the listener
                // through the catch below.
                String statuscode = obj.getString("statuscode");
                String status = obj.getString("status");
                if (statuscode.equals("SUCCESS")) {
                    if (obj.has("data")) {
                        // The "data" value is taken as text and parsed again as an array.
                        JSONArray array = new JSONArray(obj.getString("data"));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            LastLogin bean = new LastLogin();

                            // All five keys are required: one entry missing any of them throws,
                            // the listener gets "ERROR", and AppData keeps its previous list.
                            bean.setDevice(object.getString("device"));
                            bean.setIp(object.getString("ip"));
                            bean.setLocation(object.getString("location"));
                            bean.setType(object.getString("type"));
                            bean.setTimestamp(object.getString("timestamp"));

                            beans.add(bean);

                        }
                    }
                    // Published before the listener runs, so its handler can read
                    // AppData.lastLoginList straight away.
                    AppData.lastLoginList = beans;
                    listener.onResult("LASTLOGIN", status);
                } else {
                    // The server's status text is passed through unchanged.
                    listener.onResult("ELSE", status);
                }
            } else {
                listener.onResult("ELSE", "No Record Found!");
            }
        } catch (Exception e) {
            // The listener is told first; the raw reply is then recorded with the request key.
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + response));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }

        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;

        PostRequest postRequest = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode)
            Log.e(TAG, url + MapUtils.mapToString(params));

        // Only parameter names enter the key, e.g. "U[a, b]".
        requestKey = url + params.keySet().toString();

        // 30-second timeout per attempt, with Volley's default retries and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
