/*
 * Sends withdrawal-report POST requests through the shared Volley queue and turns the JSON array
 * reply into WithdrawRecord objects, stored in AppData.withdrawRecords. The same object serves as
 * success and error listener for every request it queues. It reports back through the
 * ResponseListener given to the latest requestReport call, with the code WITH0 for rows, WITH1 for
 * none and ERROR for failures. One instance is shared through getInstance, so a reply arriving
 * after a newer request goes to the newer caller's listener.
 */
package com.fenmemex.payment;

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
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawReportFetcher implements Response.Listener<String>, Response.ErrorListener {

    public static final String TAG = "d";
    public static WithdrawReportFetcher instance;
    public static AppSession appSession;
    public ResponseListener listener;
    public RequestQueue requestQueue;
    public List transactions;
    /**
     * Holds the URL and the parameter names, not their values, of the latest request, for crash
     * reports.
     */
    public String lastRequest = "blank";
    public Context context;

    public WithdrawReportFetcher(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the shared instance and the session from the first context passed in, and
     * ignores later contexts.
     */
    public static WithdrawReportFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new WithdrawReportFetcher(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(String response) {
        parseResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        try {
            // An error with no network response or no body (for example a timeout or no
            // connection) sends the generic error message to the listener. It is also recorded at
            // the end of this method.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                // Known HTTP codes map to their own messages: 404 not found, 500 server error, 503
                // maintenance and 504 gateway timeout. Any other code gets the generic message.
                if (volleyError.networkResponse.statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (volleyError.networkResponse.statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (volleyError.networkResponse.statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (volleyError.networkResponse.statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", ApiConfig.genericErrorMessage);
                }
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + volleyError.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);
        }
        // Every error is recorded with the latest request's URL and keys, whichever message the
        // listener got.
        FirebaseCrashlytics.getInstance().recordException((new Exception(lastRequest + " " + volleyError.toString())));
    }

    /**
     * An empty list is created on each call, and the replies "null", "" and "[]" store that empty
     * list and report WITH1. Otherwise each array element must have all twelve keys. getString
     * throws on a missing key, and a reply that is not a JSON array makes the JSONArray
     * constructor throw. Either way the catch reports ERROR with the exception text and leaves
     * AppData.withdrawRecords as it was, since the assignment comes after the loop.
     */
    public void parseResponse(String response) {
        try {
            transactions = new ArrayList<>();
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonrow = jsonArray.getJSONObject(i);
                    WithdrawRecord transRec = new WithdrawRecord();
                    transRec.setAccountNumber(jsonrow.getString("acno"));
                    transRec.setIfsc(jsonrow.getString("ifsc"));
                    transRec.setBankName(jsonrow.getString("bank"));
                    transRec.setOptxnId(jsonrow.getString("optxn"));
                    transRec.setStatus(jsonrow.getString("status"));
                    transRec.setAmount(jsonrow.getString("amount"));
                    transRec.setTimestamp(jsonrow.getString("timestamp"));
                    transRec.setTranId(jsonrow.getString("tranid"));
                    transRec.setIpayId(jsonrow.getString("ipay_id"));
                    transRec.setCustId(jsonrow.getString("cust_id"));
                    transRec.setType(jsonrow.getString("type"));
                    transRec.setBeneName(jsonrow.getString("bene_name"));
                    transactions.add(transRec);
                }
                AppData.withdrawRecords = transactions;
                listener.onResult("WITH0", "");
            } else {
                AppData.withdrawRecords = transactions;
                listener.onResult("WITH1", "Withdraw Reports not found!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException((new Exception(lastRequest + " " + response)));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        // The raw reply is logged in debug mode whichever branch ran.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    /**
     * The listener is set before queuing so the reply reaches this caller.
     * DefaultRetryPolicy(30000, 1, 1.0f) allows one retry. The first try times out after 30000 ms
     * and, with multiplier 1.0, the retry after 30000 + 30000 × 1.0 = 60000 ms.
     */
    public void requestReport(final ResponseListener l, String api, final Map<String, String> params) {
        this.listener = l;
        Request strReq = new PostRequest(api, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, api.toString() + params.toString());
        }
        lastRequest = api.toString() + params.keySet().toString();
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(strReq);
    }
}
