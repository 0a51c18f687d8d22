/*
 * Singleton that posts a form map through the shared Volley queue, reads the JSON reply's status
 * and remark, and reports them to the stored ResponseListener. A "SUCCESS" status is renamed
 * "VPA", and every other status reaches the listener unchanged with its remark. Empty, "null" or
 * "[]" bodies give "ELSE". Network errors and parse failures give "ERROR" and are recorded to
 * Crashlytics tagged with requestInfo. sendRequest sets the listener and requestInfo that these
 * callbacks read, so it must run before any reply arrives.
 */
package com.fenmemex.upiqrcode;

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
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.MapUtils;

import java.util.Map;

import org.json.JSONObject;

public class UpiVpaRequester implements Response.Listener, Response.ErrorListener {


    public static final String TAG = "c";

    public static UpiVpaRequester instance;
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * Holds "blank" until the first sendRequest, then the URL followed by the parameter key set,
     * so recorded failures name the endpoint and keys but carry no parameter values.
     */
    public String requestInfo = "blank";

    public UpiVpaRequester(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static UpiVpaRequester getInstance(Context context) {

        // Created on the first call; later calls ignore their context argument.
        if (instance == null) {
            instance = new UpiVpaRequester(context);
            session = new AppSession(context);
        }
        return instance;
    }


    /**
     * Reports "ERROR" with the response when the error carries a response whose field is non-null,
     * otherwise "ERROR" with the error text. The failure is always recorded.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            // A non-null networkResponse with data means the server answered with an error status;
            // otherwise the error text is passed on.
            if (response != null && response.data != null) {

                listener.onResult("ERROR", response.toString());

                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            } else {
                listener.onResult("ERROR", error.toString());
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Runs after either branch, so the recorded exception pairs requestInfo with the Volley
        // error text.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + error.toString()));
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    public void handleResponse(String response) {
        try {
            if (response.equals("null") || response.isEmpty() || response.equals("[]")) {

                listener.onResult("ELSE", response);

            } else {

                // getString throws JSONException when status or remark is absent, which leads to
                // "ERROR" and to recording the raw response with requestInfo.
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String remark = jsonObject.getString("remark");

                // Renaming "SUCCESS" to "VPA" lets the activity tell a finished transfer apart
                // from the balance request's "SUCCESS".
                if (status.equals("SUCCESS")) {


                    listener.onResult("VPA", remark);

                } else if (status.equals("FAILED")) {

                    listener.onResult(status, remark);

                } else {
                    listener.onResult(status, remark);
                }

            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());

            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + response));

            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }

        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    public void sendRequest(ResponseListener listener, String getUrl, final Map<String, String> getParams) {
        this.listener = listener;
        // Records the URL and the parameter key names only, for example the URL followed by a
        // bracketed, comma-separated key list.
        requestInfo = getUrl.toString() + getParams.keySet().toString();
        Request request = new PostRequest(getUrl, getParams, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, getUrl + MapUtils.mapToString(getParams));
        }

        // 30 s timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));

        requestQueue.add(request);
    }
}
