/*
 * Fetches notifications over POST, turns the reply into NotificationItem objects stored in
 * AppData.notifications, then reports "ND" with the unread count to the listener. As in the other
 * request classes, one shared instance both sends the request and receives the Volley callbacks,
 * so the listener from the latest sendRequest gets every result. HTTP errors map to fixed messages
 * under "ERROR", while parse failures come back under "ND" with the exception text.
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
import com.fenmemex.notificationModel.NotificationItem;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "l0";
    public static NotificationRequest instance = null;
    public static AppSession sessionManager = null;
    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public String requestInfo = "blank";
    /**
     * Holds NotificationItem objects and is handed to AppData.notifications; each parse replaces
     * the shared list rather than extending it.
     */
    public List notifications;


    public NotificationRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static NotificationRequest getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationRequest(context);
            sessionManager = new AppSession(context);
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
            if (error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    if (error.networkResponse.statusCode == 404)
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                    else if (error.networkResponse.statusCode == 500)
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                    else if (error.networkResponse.statusCode == 503)
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                    else if (error.networkResponse.statusCode == 504)
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                    else
                        listener.onResult("ERROR", error.networkResponse.statusCode + " - " + ApiConfig.genericErrorMessage);
                    if (ApiConfig.debugMode)
                        Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);

            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            notifications = new ArrayList<NotificationItem>();
            String unreadcount = "";

            String data = "[]";

            // An empty reply still clears AppData.notifications and reports an unread count of
            // "0".
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                AppData.notifications = notifications;
                listener.onResult("ND", "0");
            } else {
                JSONObject jsonObject = new JSONObject(response);

                // Both keys are optional: without unreadcount the listener gets "", and without
                // data the default "[]" gives an empty list.
                if (jsonObject.has("unreadcount")) {
                    unreadcount = jsonObject.getString("unreadcount");
                }

                if (jsonObject.has("data")) {
                    // getString returns the array's JSON text, which is parsed again below into a
                    // JSONArray.
                    data = jsonObject.getString("data");
                }

                JSONArray jsonArray = new JSONArray(data);


                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject notification = jsonArray.getJSONObject(i);
                    NotificationItem notificationItem = new NotificationItem();
                    notificationItem.setId(notification.getString("id"));
                    notificationItem.setTitle(notification.getString("message"));
                    notificationItem.setDate(notification.getString("timestamp"));
                    // Details joins username, user id, opname and ApiConfig.pngExtension; e.g.
                    // "ab", "12" and "X" give "ab12X" followed by the extension.
                    notificationItem.setDetails(sessionManager.getUsername() + sessionManager.getUserId() + notification.getString("opname") + ApiConfig.pngExtension);
                    notifications.add(notificationItem);
                }

                AppData.notifications = notifications;
                listener.onResult("ND", unreadcount);
            }

        } catch (Exception e) {
            // Failures also use the "ND" key, so the listener gets exception text where it expects
            // a count.
            listener.onResult("ND", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);

        }
    }

    public void sendRequest(ResponseListener listener, String url, final Map params) {
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // requestInfo keeps the URL and the parameter names only.
        requestInfo = url + params.keySet().toString();
        // 30-second timeout with zero retries, so Volley makes a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0f));
        requestQueue.add(request);
    }
}
