/*
 * Fetches referral-link clicks and publishes them as ReferClick objects in AppData.referClickList.
 * sendRequest stores the listener and a request summary, then queues a POST. handleResponse
 * expects a JSON object with statuscode and status and, on SUCCESS, a data array of clicks.
 * onErrorResponse reports every transport failure with one fixed connection message. On success
 * the listener is told REF_COUNT. Otherwise it gets the server's code and status text, ERROR or
 * ELSE.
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
import com.fenmemex.model.ReferClick;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferClickRequest implements Response.Listener, Response.ErrorListener {
    public static ReferClickRequest instance = null;
    public static AppSession sessionManager;
    public static final String TAG = ReferClickRequest.class.getSimpleName();
    public RequestQueue requestQueue;
    public Context context;

    public ResponseListener listener;
    /**
     * A new list is made on each response, and it is published to AppData only after all items
     * parse.
     */
    public List referClicks;
    public String lastRequest = "blank";
    public ReferClickRequest(Context ctx) {
        this.context = ctx;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    public static ReferClickRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new ReferClickRequest(ctx);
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
        // The same message is sent whatever the cause. The real error goes only to the debug log
        // and to Crashlytics.
        listener.onResult("ERROR","Please Check The Internet Connection.. Internet Connection is slow.");
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+error.toString()));
    }

    public void handleResponse(String response) {
        try {

            referClicks = new ArrayList<>();
            // The body is parsed before the placeholder check, so "", "[]" and "null" all fail
            // here. They reach the catch as ERROR, not the ELSE branch.
            JSONObject jsonResponse = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                String statuscode = jsonResponse.getString("statuscode");
                String status = jsonResponse.getString("status");

                if (statuscode.equals("SUCCESS")) {

                    // With no data key the list is empty, and the result is still reported as a
                    // success.
                    String data = "[]";
                    if (jsonResponse.has("data")) {
                        // getString also returns an array's JSON text, so data works whether it is
                        // sent as an array or as a string holding one.
                        data = jsonResponse.getString("data");
                    }
                    JSONArray jsonArray = new JSONArray(data);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ReferClick click = new ReferClick();

                        // Each click needs both keys. A missing key throws and leaves
                        // AppData.referClickList unchanged.
                        click.setClickedAt(object.getString("ClickedAt"));
                        click.setLocation(object.getString("Location"));

                        referClicks.add(click);
                    }
                    AppData.referClickList = referClicks;
                    listener.onResult("REF_COUNT", status);

                } else if (statuscode.equals("FAILED")) {
                    // FAILED and every other code pass statuscode and status through unchanged.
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
        // Only parameter names go into the summary, not their values.
        lastRequest = url.toString()+params.keySet().toString();
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
