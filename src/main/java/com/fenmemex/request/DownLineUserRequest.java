/*
 * Posts parameters to a down-line user endpoint and turns the JSON array reply into
 * DownLineUserBean entries holding a username and a name. sendRequest stores the listener and a
 * URL-plus-keys summary, then queues a PostRequest whose success and error callbacks both point
 * back to this object. On success parseDownLineUsers builds the list, publishes it as
 * AppData.downLineUsers and reports "DOWNUSER". An empty reply instead reports "ELSE", and any
 * failure reports "ERROR". The single shared instance means each sendRequest replaces the listener
 * that later callbacks use.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.DownLineUserBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the down-line user list and publishes it as AppData.downLineUsers.
 */
public class DownLineUserRequest implements Response.Listener<Object>, Response.ErrorListener {

    public static final String TAG = "r";
    /**
     * Lazily created by getInstance and reused afterwards, together with the request queue taken
     * from the first Context.
     */
    public static DownLineUserRequest instance = null;
    /**
     * Only assigned by getInstance; direct construction leaves it null.
     */
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * A new list is made on every parse before any check, so an empty or failed reply still drops
     * the earlier field value.
     */
    public List downLineUsers;
    public String lastRequest = "blank";

    public DownLineUserRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static DownLineUserRequest getInstance(Context context) {
        if (instance == null) {
            instance = new DownLineUserRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // Assumes a String body from PostRequest; a different type would throw a
        // ClassCastException before parsing starts.
        parseDownLineUsers((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;
            // Without a network response, as on a timeout, the listener receives a generic error.
            if (response != null && response.data != null) {
                int statusCode = response.statusCode;
                // 404, 500, 503 and 504 map to fixed configured messages; e.g. a 401 reply is
                // reported as "401 - " plus the generic message.
                if (statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", String.valueOf(statusCode) + " - " + ApiConfig.genericErrorMessage);
                }

                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // Also reached when the listener throws inside the try, which triggers a second
            // callback carrying that exception's text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Every error is sent to Crashlytics with the last request's URL and parameter names.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));

    }

    public void parseDownLineUsers(String response) {

        try {
            downLineUsers = new ArrayList();

            // Exact matches only: "null", "" or "[]" report "ELSE" and leave AppData.downLineUsers
            // as it was.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                listener.onResult("ELSE", "No Record Found User!");

            } else {

                // Each element needs both "username" and "name" as present keys; a missing one
                // throws and the whole reply becomes an "ERROR" result.
                JSONArray jsonArray = new JSONArray(response);
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    DownLineUserBean downLineUser = new DownLineUserBean();

                    downLineUser.setUsername(object.getString("username"));
                    downLineUser.setName(object.getString("name"));

                    downLineUsers.add(downLineUser);
                }
                // Assigned before the callback so the listener can read the new users immediately.
                AppData.downLineUsers = downLineUsers;
                listener.onResult("DOWNUSER", "Load");
            }

        } catch (Exception e) {

            // Reports the exception text; the raw body goes only to Crashlytics below.
            listener.onResult("ERROR", e.toString());

            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }

            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, Map params) {

        // Replaces the listener used by every later callback of this shared instance.
        this.listener = listener;

        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }

        // Values are dropped: url "u" with {id=7} gives "u[id]".
        lastRequest = url.toString() + params.keySet().toString();

        int socketTimeout = 30000;
        // A 30 s timeout with Volley's defaults, one retry and a backoff multiplier of 1, so the
        // retry waits up to 60 s.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

}
