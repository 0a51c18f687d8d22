/*
 * Fetches a user's profile with a Volley POST and passes either a reduced JSON summary or a status
 * to a ResponseListener. sendRequest stores the listener on the shared instance and queues a
 * single-attempt PostRequest whose callbacks come back here. parseResponse checks the reply's
 * statuscode. On SUCCESS with data it sends "200" with the name fields, and on SUCCESS without
 * data it sends "201" with the raw reply. Otherwise it forwards the server's own statuscode and
 * status. onErrorResponse maps HTTP errors to messages by status code.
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
import com.google.gson.JsonObject;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.MapUtils;

import java.util.Map;

import org.json.JSONObject;

public class UserProfileRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "z";
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static UserProfileRequest instance = null;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public Context context;
    public static AppSession appSession;
    /**
     * URL plus parameter names for Crashlytics. It holds "blank" until sendRequest runs.
     */
    public String lastRequest = "blank";

    public UserProfileRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * No synchronization. The Context from the first call is the one kept.
     */
    public static UserProfileRequest getInstance(Context context) {
        if (instance == null) {
            instance = new UserProfileRequest(context);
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
        // A status code is mapped when the error carries response data; other failures give the
        // listener the generic message. All are recorded to Crashlytics.
        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                // Map the HTTP status code to a user-facing message
                if (networkResponse.statusCode == 404) {
                    listener.onResult("ERROR", (ApiConfig.notFoundMessage));
                } else if (networkResponse.statusCode == 500) {
                    listener.onResult("ERROR", (ApiConfig.serverErrorMessage));
                } else if (networkResponse.statusCode == 503) {
                    listener.onResult("ERROR", (ApiConfig.maintenanceMessage));
                } else if (networkResponse.statusCode == 504) {
                    listener.onResult("ERROR", (ApiConfig.gatewayTimeoutMessage));
                } else {
                    // For example, a 401 reaches the listener as "401 - " followed by the generic
                    // message.
                    listener.onResult("ERROR", networkResponse.statusCode + " - " +(ApiConfig.genericErrorMessage));
                }
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", (ApiConfig.genericErrorMessage));
            }
        } catch (Exception e) {
            // An exception here, including one from the listener, is handed on as its text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void parseResponse(String response) {
        JSONObject obj;
        try {
            // Parsed before the checks, so an empty string or "[]" throws and reaches the catch
            // block, while "{}" parses and takes the ELSE branch.
            obj = new JSONObject(response);
            if (!response.equals("null") && !response.equals("") && !response.equals("[]") && !response.equals("{}")) {
                // Both keys are required even on success. A reply missing either one throws and is
                // reported as ERROR.
                String statuscode = obj.getString("statuscode");
                String status = obj.getString("status");
                if (statuscode.equals("SUCCESS")) {
                    if (obj.has("data")) {
                        // data is read as text and parsed again as an object. A reply without the
                        // data key goes to the "201" branch instead.
                        JSONObject data = new JSONObject(obj.getString("data"));

                        // Absent name fields become empty strings rather than failing the parse.
                        String username = data.has("username") ? data.getString("username") : "";
                        String firstname = data.has("firstname") ? data.getString("firstname") : "";
                        String lastname = data.has("lastname") ? data.getString("lastname") : "";
                        String outletname = data.has("outletname") ? data.getString("outletname") : "";

                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("firstname", firstname);
                        jsonObject.addProperty("lastname", lastname);
                        jsonObject.addProperty("username", username);
                        jsonObject.addProperty("outletname", outletname);

                        // Keys keep their insertion order. For example, a reply missing outletname
                        // gives {"firstname":"A","lastname":"B","username":"u1","outletname":""}.
                        listener.onResult("200", jsonObject.toString());
                    } else {
                        listener.onResult("201", response);
                    }
                } else {
                    // The server's statuscode becomes the result code and status the message, so
                    // codes other than the fixed ones here can reach the listener.
                    listener.onResult(statuscode, status);
                }
            } else {
                listener.onResult("ELSE", response);
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            // The raw reply, not the exception, is attached to the Crashlytics record.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(final ResponseListener listener, final String url, final Map<String, String> params) {

        // Replaces any earlier listener on the shared instance, so a response still pending is
        // delivered to this one.
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // Only parameter names are kept. The debug log above prints the full map.
        lastRequest = url + params.keySet().toString();
        // A 30000 ms timeout with zero retries and a backoff multiplier of 0, so each call makes
        // one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        requestQueue.add(request);
    }

}
