/*
 * Fetches transactions by POST and turns each element of the JSON array reply into a
 * TransactionBean. Once the whole array parses, it publishes the list in AppData.transactionList
 * and reports "TRANS". The bodies "null", "" and "[]" report "ELSE". HTTP failures are mapped to
 * ApiConfig messages; they, like parse failures, reach the listener as "ERROR" and reach
 * Crashlytics with the URL and parameter names. The listener field belongs to whichever
 * requestTransactions call came last.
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
import com.fenmemex.model.TransactionBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionListRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "f1";
    public static TransactionListRequest instance = null;
    /**
     * This field is static and is created only alongside instance in getInstance.
     */
    public static AppSession session;

    public Context context;
    public RequestQueue requestQueue;
    public String lastRequest = "blank";

    /**
     * This list is replaced with a new one on each reply. After a parse failure it holds the
     * elements read before the failing one, while AppData.transactionList keeps its earlier value.
     */
    public List transactions;
    public ResponseListener listener;

    public TransactionListRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static TransactionListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionListRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Errors without a network response are sent with the generic message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // For example, 503 gives maintenanceMessage, and an unlisted code such as 401
                // gives "401 - " followed by the generic message.
                switch (error.networkResponse.statusCode) {
                    case 404:
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                        break;
                    case 500:
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                        break;
                    case 503:
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                        break;
                    case 504:
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                        break;
                    default:
                        int code = error.networkResponse.statusCode;
                        listener.onResult("ERROR", code + " - " + ApiConfig.genericErrorMessage);
                        break;
                }
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // This catch also traps exceptions raised by the listener, which is then called once
            // more with the exception text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    @Override
    public void onResponse(Object response) {
        handleTransactionResponse((String) response);
    }

    public void handleTransactionResponse(String response) {

        try {

            transactions = new ArrayList<>();

            // The three empty forms are checked before parsing; anything else must be a JSON array
            // of objects.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jobj = jsonArray.getJSONObject(i);
                    TransactionBean transaction = new TransactionBean();

                    // All ten keys are required. A missing one throws, ends the loop and reaches
                    // the catch, so an element without "tranid" discards the whole reply.
                    // Android's org.json turns numeric values, such as an amount of 50, into the
                    // string "50".
                    transaction.setProvidername(jobj.getString("providername"));
                    transaction.setMn(jobj.getString("mn"));
                    transaction.setAmt(jobj.getString("amt"));
                    transaction.setOptranid(jobj.getString("optranid"));
                    transaction.setStatus(jobj.getString("status"));
                    transaction.setTimestamp(jobj.getString("timestamp"));
                    transaction.setIsrefundrequest(jobj.getString("isrefundrequest"));
                    transaction.setIsrefundprocessed(jobj.getString("isrefundprocessed"));
                    transaction.setReqid(jobj.getString("reqid"));
                    transaction.setTranid(jobj.getString("tranid"));

                    transactions.add(transaction);
                }

                // The list is published only after every element parses; the field and
                // AppData.transactionList then share one list.
                AppData.transactionList = transactions;
                listener.onResult("TRANS", "Transaction Load");

            } else {
                listener.onResult("ELSE", "No Record Found!");
            }

        } catch (Exception ex) {
            listener.onResult("ERROR", ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, ex.toString());
            }
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    public void requestTransactions(ResponseListener listener, String url, Map params) {

        this.listener = listener;
        Request sr = new PostRequest(url, params, this,
                this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // Only parameter names are kept, in the map's iteration order. For example, keys from and
        // to give the URL followed by "[from, to]".
        lastRequest = url + params.keySet().toString();
        // The first attempt times out after 30 s, then one retry waits 60 s (30000 plus 30000 ×
        // backoff 1), using Volley's default retry count.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sr);

    }

}
