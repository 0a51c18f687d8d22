/*
 * Posts a form request and reads a JSON object reply into two results: the unsettled amount,
 * stored in the session, and a list of BeneficiaryModel accounts, stored in
 * AppData.settlementAccounts. getInstance keeps one instance, sendRequest records the caller and
 * the request description, and Volley's callback routes the reply text into handleResponse.
 * Accounts are read only when statuscode is SUCCESS, and any other parsed reply still publishes an
 * empty list. The listener gets the code SETTLEMENT with the server status as message, ELSE for an
 * empty reply, or ERROR.
 */
package com.fenmemex.ekosettlement.request;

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
import com.fenmemex.ekosettlement.model.BeneficiaryModel;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettlementRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "c";
    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public static SettlementRequest instance;
    public static AppSession session;
    /**
     * Holds the URL plus param names of the latest send so a parse failure can be reported with the
     * request that produced it.
     */
    public String lastRequest = "blank";
    /**
     * Recreated empty at the start of every reply, so it never carries accounts over from an
     * earlier response.
     */
    public List settlements;

    public SettlementRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).
                getRequestQueue();
    }

    public static SettlementRequest getInstance(Context context) {
        if (instance == null) {
            instance = new SettlementRequest(context);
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
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    /**
     * Method use to Action API RESPONSE data
     */
    public void handleResponse(String response) {
        try {

            settlements = new ArrayList<>();
            // Empty replies leave AppData.settlementAccounts untouched. A parsed reply with no
            // accounts behaves differently: it replaces the list with an empty one.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "No Record Found settlement!");
            } else {

                JSONObject jsonObject = new JSONObject(response);

                // Missing keys fall back to empty strings instead of throwing, so a reply with
                // none of these four keys is still reported as SETTLEMENT with an empty status.
                String EKO_STATUSCODE = jsonObject.has("statuscode") ? jsonObject.getString("statuscode") : "";
                String EKO_STATUS     = jsonObject.has("status") ? jsonObject.getString("status") : "";
                String EKO_UNSETTLE_NAME  = jsonObject.has("unsettledamount") ? jsonObject.getString("unsettledamount") : "";
                String EKO_TAG_NAME  = jsonObject.has("unsettledamountstr") ? jsonObject.getString("unsettledamountstr") : "";

                // The comparison is exact and case-sensitive, so a statuscode of success, or an
                // absent one, skips both the session update and the account list.
                if (EKO_STATUSCODE.equals("SUCCESS")) {
                    // Written before the accounts are parsed. If an account entry is malformed,
                    // the session already holds the new amount while AppData and the listener see
                    // an error.
                    session.setUnsettledAmount(EKO_UNSETTLE_NAME,EKO_TAG_NAME);
                    if (jsonObject.has("data")) {
                        // The data field is read as text and parsed again, so it is accepted
                        // whether it holds a JSON array or a string containing one.
                        JSONArray dataArray = new JSONArray(jsonObject.getString("data"));
                        for(int i =0; i< dataArray.length(); i++){
                            JSONObject dataObject = dataArray.getJSONObject(i);
                            BeneficiaryModel beneficiaryModel = new BeneficiaryModel();
                            beneficiaryModel.setBeneId(dataObject.getString("id"));
                            beneficiaryModel.setAccountNumber(dataObject.getString("accountno"));
                            beneficiaryModel.setBank(dataObject.getString("bank"));
                            beneficiaryModel.setIfsc(dataObject.getString("ifsc"));
                            settlements.add(beneficiaryModel);
                        }
                    }
                }

                AppData.settlementAccounts = settlements;
                // The status code itself is not passed on; callers learn only the server's status
                // text.
                listener.onResult("SETTLEMENT", EKO_STATUS);
            }
        }
        catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            // The crash report is built from the stored request description and the raw reply
            // rather than from the thrown exception.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener events, String url, Map params) {
        listener = events;
        Request postRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        lastRequest = url.toString() + params.keySet().toString();
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
