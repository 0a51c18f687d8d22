/*
 * Requests a list of past money transfers over the shared Volley queue and turns each element of
 * the JSON array reply into a TransactionStatus. It publishes the list to
 * DmrSharedState.messageList before notifying a ResponseListener. A reply with records reports
 * "IPAYH0" and an empty reply reports "IPAYH1"; both replace the shared list first, so the
 * listener can read it as soon as it is called. Callers get the single instance from getInstance
 * and call sendRequest, which stores the listener and a request summary used later by both
 * callbacks. Parse failures and HTTP errors arrive as "ERROR" and leave the shared list as it was.
 */
package com.fenmemex.ipaydmr.ipayrequestmanager;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.model.TransactionStatus;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionRecordManager implements Response.Listener, Response.ErrorListener {


    /**
     * Made once by getInstance; the context of that first call is the one kept.
     */
    public static TransactionRecordManager instance = null;
    public static final String TAG = "i";
    public Context context;

    public RequestQueue requestQueue;
    public static AppSession appSession;
    public ResponseListener listener;
    /**
     * Rebuilt on every reply and then handed to DmrSharedState.messageList; holds
     * TransactionStatus objects.
     */
    public List transactionList;
    /**
     * Holds the last URL plus param names, so crash reports can say which request failed; it stays
     * "blank" until a request is sent.
     */
    public String requestDetails = "blank";

    public TransactionRecordManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static TransactionRecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionRecordManager(context);
            appSession = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        // Routes to handleTransactions; the cast expects the request to deliver a String body.
        handleTransactions((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // With no HTTP response (no connection or a client timeout), the listener gets the
            // generic error message.
            if (error.networkResponse != null && error.networkResponse.data != null) {

                // Status codes other than these four get the generic message.
                if (error.networkResponse.statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (error.networkResponse.statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (error.networkResponse.statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (error.networkResponse.statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", ApiConfig.genericErrorMessage);
                }
                if (ApiConfig.debugMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }

        } catch (Exception e) {
            // If a listener call in the try throws, the listener is called again here with the
            // generic message.
            e.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);
        }
        // Runs for every error.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestDetails+" "+error.toString()));
    }


    public void handleTransactions(String str) {
        TransactionStatus transactionStatus;
        try {

            // A new list is made each time, so a list already published by an earlier reply is
            // never appended to.
            transactionList = new ArrayList<>();


            // An empty body still replaces messageList, with an empty list, so readers of it see
            // no records rather than an earlier reply's.
            if (str.equals("null") || str.equals("") || str.equals("[]")) {
                DmrSharedState.messageList = transactionList;
                listener.onResult("IPAYH1", "transaction record not found!");
            } else {

                // The reply must be a JSON array, not an object; an object body throws here and
                // ends in ERROR.
                JSONArray jsonarray = new JSONArray(str);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    transactionStatus = new TransactionStatus();

                    // All eighteen keys are required on every element; one missing key throws, and
                    // none of the records are published.
                    transactionStatus.setAcno(jsonobject.getString("acno"));
                    transactionStatus.setIfsc(jsonobject.getString("ifsc"));
                    transactionStatus.setBank(jsonobject.getString("bank"));
                    transactionStatus.setOpTxn(jsonobject.getString("optxn"));
                    transactionStatus.setStatus(jsonobject.getString("status"));
                    transactionStatus.setAmount(jsonobject.getString("amount"));
                    transactionStatus.setTimestamp(jsonobject.getString("timestamp"));
                    transactionStatus.setTranId(jsonobject.getString("tranid"));
                    transactionStatus.setIpayId(jsonobject.getString("ipay_id"));
                    transactionStatus.setCustId(jsonobject.getString("cust_id"));
                    transactionStatus.setType(jsonobject.getString("type"));
                    transactionStatus.setBeneName(jsonobject.getString("bene_name"));
                    transactionStatus.setOpCode(jsonobject.getString("opcode"));
                    transactionStatus.setSource(jsonobject.getString("source"));
                    transactionStatus.setDmtTxnId(jsonobject.getString("dmttxnid"));
                    transactionStatus.setGroupId(jsonobject.getString("groupid"));
                    transactionStatus.setUniqueTxnId(jsonobject.getString("uniquetxnid"));
                    transactionStatus.setAllowRefund(jsonobject.getString("allowrefund"));

                    transactionList.add(transactionStatus);

                }

                // Published before the callback so the listener can read the list at once; the
                // success message is empty.
                DmrSharedState.messageList = transactionList;
                listener.onResult("IPAYH0", "");

            }

        } catch (Exception e) {
            // messageList still holds the previous reply's list here, because it is only
            // reassigned after a full parse.
            e.printStackTrace();
            listener.onResult("ERROR", e.toString());
            // The full body goes into the report so the reply that failed to parse can be
            // inspected.
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestDetails+" "+str));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + str);
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {

        listener = responseListener;
        PostRequest stringRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());
        requestDetails = url.toString() + params.keySet().toString();
        // One retry; the first attempt times out after 30000 ms, and Volley's backoff gives the
        // retry 60000 ms.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }


}
