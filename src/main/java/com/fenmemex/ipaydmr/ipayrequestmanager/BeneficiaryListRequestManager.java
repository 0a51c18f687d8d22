/*
 * A singleton posts beneficiary requests through the shared Volley queue and reports each reply's
 * `statuscode` and `status` to the last registered listener. `sendRequest` also records a request
 * type. Only when that type is "ADD_BEN" and the reply is "TXN" does the parser read the
 * `data.beneficiary` array. It appends each account it reads to `DmrSharedState.pendingList`.
 * Errors follow the same HTTP-code mapping and Crashlytics reporting as the other request
 * managers.
 */
package com.fenmemex.ipaydmr.ipayrequestmanager;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.model.BeneficiaryAccount;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

/**
 * Beneficiary List Request Manager
 */
public class BeneficiaryListRequestManager implements Response.Listener, Response.ErrorListener {

    //Declaration
    public static final String TAG = "b";

    /**
     * The last URL plus parameter names, used in Crashlytics reports; "blank" before any send.
     */
    public String requestKey = "blank";
    /**
     * Decides whether a "TXN" reply is parsed into accounts; it keeps its value until the next
     * `sendRequest`.
     */
    public String requestType = "";

    /**
     * Overwritten on each send; replies go to the latest caller.
     */
    public ResponseListener listener;

    /**
     * Fresh per parse; holds only the accounts from the current reply before they are appended.
     */
    public List beneficiaries;
    /**
     * Created with the first instance from that call's context.
     */
    public static AppSession appSession;

    public Context context;
    public RequestQueue requestQueue;

    /**
     * The single shared instance returned by `getInstance`.
     */
    public static BeneficiaryListRequestManager instance = null;


    /**
     * Takes the shared Volley queue from the given context.
     */
    public BeneficiaryListRequestManager(Context con) {
        context = con;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }


    //Instance
    public static BeneficiaryListRequestManager getInstance(Context context) {
        // Created on first use; the context passed to later calls is ignored.
        if (instance == null) {
            instance = new BeneficiaryListRequestManager(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    /**
     * Success Response
     *
     * @param response Response
     */
    @Override
    public void onResponse(Object response) {
        // Assumes a `String` body before handing it to the parser.
        parseBeneficiaryResponse((String) response);
    }

    /**
     * Failure response
     *
     * @param error VolleyError
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Maps HTTP status codes to fixed messages, sent as "ERROR".
        try {
            //Todo Add error messages or convert to user friendly message
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // Only set when the server answered; otherwise the generic message is used.
                int errCode = error.networkResponse.statusCode;
                if (errCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                }
                else if (errCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                }
                else if (errCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                }
                else if (errCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", ApiConfig.genericErrorMessage);
                }

                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());

                }
            } else {
                // Used for failures with no server response, such as timeouts.
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);

        }

        // Runs for every error, tagging the report with `requestKey`.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + error.toString()));
    }

    //Parsing response
    public void parseBeneficiaryResponse(String response) {

        // Any parse failure is reported as "ERROR" with the exception text.
        try {

            beneficiaries = new ArrayList();

            // Parsed first, so empty or array bodies throw before the emptiness test and reach the
            // catch.
            JSONObject jsonObject = new JSONObject(response);
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                String txnstatus = jsonObject.getString("statuscode");
                String result = jsonObject.getString("status");


                // For example, "TXN" with type "ADD_BEN" appends the accounts, while "TXN" with
                // any other type only forwards the status.
                if (txnstatus.equals("TXN") && requestType.equals("ADD_BEN")) {

                    JSONObject remRes = new JSONObject(jsonObject.getString("data"));

                    // `data` is itself a JSON string, and `beneficiary` is an array inside it.
                    JSONArray accArray = new JSONArray(remRes.getString("beneficiary"));


                    for (int i = 0; i < accArray.length(); i++) {
                        JSONObject accObject = accArray.getJSONObject(i);
                        // Every one of the twelve keys must exist; a missing key stops the loop,
                        // and none of this reply's accounts are appended.
                        BeneficiaryAccount accItem = new BeneficiaryAccount();

                        accItem.setId(accObject.getString("id"));
                        accItem.setName(accObject.getString("name"));
                        accItem.setMobile(accObject.getString("mobile"));
                        accItem.setAccount(accObject.getString("account"));
                        accItem.setBank(accObject.getString("bank"));
                        accItem.setIfsc(accObject.getString("ifsc"));
                        accItem.setStatus(accObject.getString("status"));
                        accItem.setImps(accObject.getString("imps"));
                        accItem.setLastSuccessDate(accObject.getString("last_success_date"));
                        accItem.setLastSuccessName(accObject.getString("last_success_name"));
                        accItem.setLastSuccessImps(accObject.getString("last_success_imps"));
                        accItem.setResponse(accObject.toString());

                        beneficiaries.add(accItem);


                    }

                    // Appended after the whole array has parsed, so the shared list gets either
                    // all of this reply's accounts or none; repeated replies add duplicates.
                    DmrSharedState.pendingList.addAll(beneficiaries);

                    listener.onResult(txnstatus, result);

                } else if (txnstatus.equals("TXN")) {

                    // A success for any other request type is forwarded without reading `data`.
                    listener.onResult(txnstatus, result);

                } else {

                    // A status other than "TXN" is passed through as `statuscode` and `status`
                    // text.
                    listener.onResult(txnstatus, result);
                }


            }

        } catch (Exception e) {
            // The listener sees the exception text, and Crashlytics receives the raw body.
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + response));

            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    /**
     * Stores the listener and type before queueing, because both are read when the reply is
     * parsed.
     */
    public void sendRequest(ResponseListener responseListener, String url, Map postParams, String type) {

        listener = responseListener;
        // Must be "ADD_BEN" for a successful reply to fill `pendingList`.
        requestType = type;

        //Parameters
        Request strReq = new PostRequest(url, postParams, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + postParams.toString());

        }

        // Built only from parameter names, so the values stay out of reports.
        requestKey = url.toString() + postParams.keySet().toString();

        // Timeout is 300000 ms, and the single retry waits 600000 ms under backoff 1.0.
        int socketTimeout = 300000;// 5 minutes
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);
        requestQueue.add(strReq);

    }
}
