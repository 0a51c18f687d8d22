/*
 * Posts a form request through the shared Volley queue and parses the reply, a JSON array of
 * transaction records, in one pass before publishing. The single instance from getInstance is both
 * callbacks for every request, so a reply is reported to the listener stored by the latest
 * sendRequest. An empty array still publishes an empty list, while other empty-looking bodies
 * report "ELSE". Those bodies and any network or parse failure are recorded to Crashlytics with
 * lastRequest.
 */
package com.fenmemex.clare.clareimps;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.clare.claremodel.ClareBankDetails;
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

/**
 * Fetches the transaction list into ClareBankDetails objects and publishes it to
 * AppData.transactions, notifying with code "LIST".
 */
public class TransactionListRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "d";
    public RequestQueue requestQueue;
    public Context context;
    public static AppSession session;
    public static TransactionListRequest instance;
    public ResponseListener listener;
    public String lastRequest = "blank";
    public List transactions;

    public TransactionListRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The instance and static session come from the first call's context; later calls only return
     * them.
     */
    public static TransactionListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionListRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // A non-String body throws ClassCastException here, outside handleResponse's try block.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode)
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }


    public void handleResponse(String response) {
        try {

            // Rebuilt for each reply; a failure midway leaves a partial list in this field but
            // AppData.transactions untouched.
            transactions = new ArrayList<>();
            // isEmpty matches the empty-string check used by the sibling classes; a null body
            // throws NullPointerException and ends in "ERROR".
            if (!response.equals("null") && !response.isEmpty() && !response.equals("[]")) {

                JSONArray responseObject = new JSONArray(response);


                for (int i = 0; i < responseObject.length(); i++) {
                    JSONObject jsonObject = responseObject.getJSONObject(i);
                    ClareBankDetails transaction = new ClareBankDetails();
                    // Stored under the fields TransactionAdapter reads: bankName holds the account
                    // name, branch the amount, holderName the cost, accountType the status, upiId
                    // the RRN and mobile the time.
                    transaction.setBankName(jsonObject.getString("acname"));
                    // Account number and IFSC keep their own fields, unlike the remapped ones.
                    transaction.setAccountNumber(jsonObject.getString("acno"));
                    transaction.setIfsc(jsonObject.getString("ifsc"));
                    transaction.setBranch(jsonObject.getString("amt"));
                    transaction.setHolderName(jsonObject.getString("yourcost"));
                    transaction.setAccountType(jsonObject.getString("status"));
                    transaction.setUpiId(jsonObject.getString("rrn"));
                    // Every key is read with getString, so a record lacking any of the eight keys
                    // aborts the whole list with "ERROR".
                    transaction.setMobile(jsonObject.getString("timestamp"));

                    transactions.add(transaction);
                }

                AppData.transactions = transactions;
                listener.onResult("LIST", "Load");

            } else {
                // Example: "[]" publishes an empty list and reports ("LIST", "Data Not Found!");
                // "null" leaves the previous AppData.transactions and reports ("ELSE", "null").
                if (response.equals("[]")) {
                    AppData.transactions = transactions;
                    listener.onResult("LIST", "Data Not Found!");
                } else {
                    listener.onResult("ELSE", response);
                    FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
                }
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }


    public void sendRequest(ResponseListener l, String url, final Map<String, String> params) {

        this.listener = l;

        Request stringRequest;
        stringRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }

        // Only parameter names go into the crash-report context, not their values.
        lastRequest = url.toString() + params.keySet().toString();

        // 30 s first timeout and one retry, which gets 60 s under the 1.0 backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }


}
