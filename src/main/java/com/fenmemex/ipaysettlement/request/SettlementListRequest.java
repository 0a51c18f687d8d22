/*
 * Fetches the settlement account list and turns the reply into SettlementAccount objects.
 * sendRequest stores the listener and a record of the URL and parameter names, then queues a POST
 * on the shared Volley queue. A parsed reply is published as AppData.settlementList and reported
 * to the listener with the code SETTLEMENT. Only a SUCCESS reply adds accounts to that list and
 * stores the unsettled amount in the session. HTTP errors become ERROR results with a message
 * chosen by status code, and both HTTP and parsing failures are reported to Crashlytics.
 */
package com.fenmemex.ipaysettlement.request;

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
import com.fenmemex.ipaysettlement.model.SettlementAccount;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettlementListRequest implements Response.Listener, Response.ErrorListener {

    public static SettlementListRequest instance = null;
    public Context context;
    public RequestQueue requestQueue;
    public static final String TAG = "d";
    public ResponseListener listener;
    public static AppSession session;
    /**
     * Holds the last url and parameter names so crash reports can show which request failed.
     */
    public String lastRequestBody = "blank";
    /**
     * Replaced with a new list on every reply, so accounts never build up across calls.
     */
    public List settlements;
    public SettlementListRequest(Context context) {

        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The first caller's context and session are kept for the whole lifetime of the singleton.
     */
    public static SettlementListRequest getInstance(Context context) {

        if (instance == null) {

            instance = new SettlementListRequest(context);
            session = new AppSession(context);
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

            NetworkResponse response = error.networkResponse;
            // Without a response body, for example on a timeout, the listener gets the default
            // message.
            if (response != null && response.data != null) {

                // Known HTTP codes map to configured messages: 404 to not found, 500 to server
                // error, 503 to maintenance and 504 to gateway timeout. Any other code, for
                // example 401, gets the generic message.
                if (response.statusCode == 404) {

                    listener.onResult("ERROR", ApiConfig.notFoundMessage);

                } else if (response.statusCode == 500) {

                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);

                } else if (response.statusCode == 503) {

                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);

                } else if (response.statusCode == 504) {

                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);

                } else {

                    listener.onResult("ERROR", ApiConfig.genericErrorMessage);
                }

                if (ApiConfig.debugMode) {

                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {

                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception ex) {

            // If the mapping above throws, for example because the listener did, the listener is
            // called again with the generic message.
            ex.printStackTrace();

            listener.onResult("ERROR", ApiConfig.genericErrorMessage);
        }

        // Recorded for every error.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestBody + " " + error.toString()));
    }

    public void handleResponse(String response) {

        // Optional top-level fields default to empty strings when the reply does not contain them.
        String statuscode = "";
        String status = "";
        String unsettledamount = "";
        String unsettledamountstr = "";

        try {

            settlements = new ArrayList();

            // A reply that looks empty gives ELSE and leaves AppData.settlementList as it was.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                listener.onResult("ELSE", "No Record Found settlement!");
            } else {

                JSONObject mainJsonObject = new JSONObject(response);

                if (mainJsonObject.has("statuscode")) {

                    statuscode = mainJsonObject.getString("statuscode");
                }

                if (mainJsonObject.has("status")) {

                    status = mainJsonObject.getString("status");
                }

                if (mainJsonObject.has("unsettledamount")) {

                    unsettledamount = mainJsonObject.getString("unsettledamount");
                }

                if (mainJsonObject.has("unsettledamountstr")) {

                    unsettledamountstr = mainJsonObject.getString("unsettledamountstr");
                }

                // The unsettled amount and the accounts are taken only when statuscode is exactly
                // SUCCESS.
                if (statuscode.equals("SUCCESS")) {

                    session.setUnsettledAmount(unsettledamount, unsettledamountstr);

                    if (mainJsonObject.has("data")) {

                        // data is read as text and then parsed again, so it has to hold a JSON
                        // array.
                        JSONArray dataJsonArray = new JSONArray(mainJsonObject.getString("data"));

                        for (int i = 0; i < dataJsonArray.length(); i++) {

                            JSONObject jsonObj = dataJsonArray.getJSONObject(i);

                            SettlementAccount account = new SettlementAccount();

                            // Each entry needs all four keys. One missing key sends the whole
                            // reply to the catch, and AppData is not updated.
                            account.setId(jsonObj.getString("id"));
                            account.setAccountNumber(jsonObj.getString("accountno"));
                            account.setBankName(jsonObj.getString("bank"));
                            account.setIfsc(jsonObj.getString("ifsc"));

                            settlements.add(account);
                        }
                    }
                }

                // Runs for any parsed reply. A code such as FAILED publishes an empty list and
                // still reports SETTLEMENT with the server's status text, so the listener sees the
                // status but not the code.
                AppData.settlementList = settlements;
                listener.onResult("SETTLEMENT", status);
            }

        } catch (Exception ex) {

            listener.onResult("ERROR", ex.toString());

            // The report pairs the URL and parameter names of the latest request with the raw
            // reply text.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestBody + " " + response));

            if (ApiConfig.debugMode) {

                Log.e(TAG, ex.toString());
            }
        }

        if (ApiConfig.debugMode) {

            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener pListener, String url, Map map) {

        // One listener slot is shared, so the latest caller also receives replies to earlier
        // requests still in flight.
        this.listener = pListener;

        Request jsObjRequest = new PostRequest(url, map, this, this);

        if (ApiConfig.debugMode) {

            Log.e(TAG, url.toString() + map.toString());
        }

        // Saved after the request is built so error reports carry this request's parameter names.
        this.lastRequestBody = url.toString() + map.keySet().toString();

        // 30 s timeout with one retry, and the second attempt waits up to 60 s because Volley adds
        // the timeout times the 1.0 multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsObjRequest);
    }
}
