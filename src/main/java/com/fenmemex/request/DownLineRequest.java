/*
 * Posts form parameters through the shared Volley queue and turns the JSON array reply into
 * DownLineBean rows, which it stores in AppData.downLineTransactions before signalling "DOWN" to
 * the listener. sendRequest records the listener and a summary of the URL and parameter names,
 * then queues the request. Volley later calls onResponse, which hands the body to parseDownLines,
 * or onErrorResponse, which maps the HTTP status to a message. One instance is shared through
 * getInstance, so its listener, list and lastRequest fields hold whatever the most recent call
 * left there.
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
import com.fenmemex.model.DownLineBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles one POST to the down-line endpoint and publishes the parsed rows through
 * AppData.downLineTransactions, reporting outcome to the listener passed with the latest sendRequest.
 */
public class DownLineRequest implements Response.Listener<Object>, Response.ErrorListener {

    public static final String TAG = "q";
    /**
     * Created on the first getInstance call; the Context of that call is kept for every later
     * caller.
     */
    public static DownLineRequest instance = null;
    /**
     * Set only inside getInstance, so it stays null if the class is built through the public
     * constructor alone.
     */
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * Replaced with a fresh list at the start of each parse, so a list already published to
     * AppData is not changed by a later parse.
     */
    public List downLines;
    /**
     * Holds "blank" until the first sendRequest, then the last URL followed by its parameter
     * names.
     */
    public String lastRequest = "blank";

    public DownLineRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static DownLineRequest getInstance(Context context) {
        if (instance == null) {
            instance = new DownLineRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast relies on PostRequest delivering the body as a String; any other type throws
        // here, outside the parser's try block.
        parseDownLines((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            // With no network response (timeout, no connection) the listener gets the generic
            // error message.
            if (response != null && response.data != null) {
                int statusCode = response.statusCode;
                // Four statuses get their own configured message; any other, e.g. 403, becomes
                // "403 - " followed by the generic message.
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
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }

        // Recorded after the status handling in every case.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));

    }

    public void parseDownLines(String response) {

        try {
            downLines = new ArrayList();

            // Only these exact strings count as empty; a body such as "[ ]" is parsed instead and
            // yields an empty list with a "DOWN" result. In this branch
            // AppData.downLineTransactions keeps its previous value.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                listener.onResult("ELSE", "No Record Found User!");

            } else {

                // Every field below uses getString, so one missing key in any element aborts the
                // whole list and AppData.downLineTransactions keeps its previous value.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    DownLineBean downLineBean = new DownLineBean();

                    downLineBean.setUsername(object.getString("username"));
                    downLineBean.setUname(object.getString("uname"));
                    downLineBean.setAmountcharged(object.getString("amountcharged"));
                    downLineBean.setMn(object.getString("mn"));
                    downLineBean.setAmt(object.getString("amt"));
                    downLineBean.setStatus(object.getString("status"));
                    downLineBean.setProvidername(object.getString("providername"));
                    downLineBean.setProvidertype(object.getString("providertype"));
                    downLineBean.setOptranid(object.getString("optranid"));
                    downLineBean.setTimestamp(object.getString("timestamp"));
                    downLineBean.setReqid(object.getString("reqid"));
                    downLineBean.setTranid(object.getString("tranid"));

                    downLines.add(downLineBean);
                }
                // Published before notifying, so the listener can read AppData.downLineTransactions at
                // once.
                AppData.downLineTransactions = downLines;
                listener.onResult("DOWN", "Load");
            }

        } catch (Exception e) {

            // The message passed on here is the raw response body, not the exception text.
            listener.onResult("ERROR", response);

            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }

            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
        }

        // Runs after both the success and the failure path.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, Map params) {

        // Overwrites any earlier listener, so a reply still pending from a previous call is
        // delivered to this one.
        this.listener = listener;

        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));
        }


        // Only parameter names are kept, not their values: url "u" with params {a=1, b=2} gives
        // "u[a, b]", in the map's iteration order.
        lastRequest = url.toString() + params.keySet().toString();
        int socketTimeout = 30000;
        // 30 s first timeout with Volley's default retry count and backoff multiplier, which means
        // one retry whose timeout grows to 60 s (30000 + 30000 × 1).
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

}
