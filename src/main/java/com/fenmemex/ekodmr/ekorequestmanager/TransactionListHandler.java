/*
 * Fetches transactions with a POST through the shared Volley queue and publishes them as
 * EkoAccountModel rows in AppData.ekoTransactions. sendRequest stores the listener and queues a
 * PostRequest that calls back into this object, and onResponse passes the body to parseResponse.
 * The body is read as a top-level JSON array, one object per transaction. The listener gets "ELSE"
 * for an empty reply, "TD" once the rows are stored, or "ERROR" on a network or parse failure.
 */
package com.fenmemex.ekodmr.ekorequestmanager;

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
import com.fenmemex.ekodmr.ekomodel.EkoAccountModel;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionListHandler implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "m";

    public Context context;

    public static TransactionListHandler instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public static AppSession session;
    /**
     * A new list is made at each parseResponse; after a successful parse AppData.ekoTransactions
     * points at that same list.
     */
    public List results;

    public TransactionListHandler(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call's Context is kept; later calls return the existing instance and ignore
     * theirs.
     */
    public static TransactionListHandler getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionListHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes PostRequest delivers a String body; it is outside parseResponse's try.
        String resp = (String) response;
        parseResponse(resp);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley failure, including a timeout after the one retry, reaches the listener as
        // "ERROR" and leaves AppData.ekoTransactions unchanged.
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    public void parseResponse(final String response) {
        try {
            results = new ArrayList();

            // Checked before parsing, so "[]" reports "ELSE" instead of publishing an empty list,
            // and AppData.ekoTransactions keeps its previous rows.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);

            } else {

                // Throws if the body is a JSON object rather than an array, which ends as "ERROR".
                JSONArray jsonArray = new JSONArray(response);
                for (int o = 0; o < jsonArray.length(); o++) {

                    // getJSONObject throws if an element is not an object, and each row needs all
                    // eight keys read below.
                    JSONObject object = jsonArray.getJSONObject(o);

                    // Each JSON key is stored through the setter beside it. Readers of
                    // AppData.ekoTransactions must use the matching getter.
                    EkoAccountModel obj = new EkoAccountModel();
                    obj.setAccountNumber(object.getString("acno"));
                    obj.setIfsc(object.getString("ifsc"));
                    obj.setBankName(object.getString("bank"));
                    obj.setTxnId(object.getString("optxn"));
                    obj.setStatus(object.getString("status"));
                    obj.setAmount(object.getString("amount"));
                    obj.setTimestamp(object.getString("timestamp"));
                    obj.setTid(object.getString("t_id"));

                    // Rows keep the server's order; a reply with two objects gives a list of size
                    // 2.
                    results.add(obj);
                }

                // The listener gets "TD" only as a signal. The rows themselves are read from
                // AppData.ekoTransactions.
                AppData.ekoTransactions = results;
                listener.onResult("TD", "Load");

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            // Also reached when a row fails partway; AppData.ekoTransactions is then untouched,
            // because its assignment comes after the loop.
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    public void sendRequest(ResponseListener listener, String url, final Map params) {
        // Overwrites the listener of any earlier call, so overlapping requests all report to the
        // latest one.
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        //Setting the retry policy and adding the request to the queue
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0F));

        // 30 s timeout and one retry; with multiplier 1.0 Volley lets the retry wait up to 60 s.
        requestQueue.add(request);
    }
}
