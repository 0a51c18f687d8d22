/*
 * A singleton posts a bank-list request through the shared Volley queue and turns the reply into
 * listener callbacks. A successful parse replaces `DmrSharedState.errorList` with the banks read
 * from `data`; on a non-"TXN" status the list is set empty. It then reports "LOAD2" or "LOAD"
 * depending on the reply's `type`, with the status text. HTTP failures and parse errors are
 * reported as "ERROR" and sent to Crashlytics. `sendRequest` sets the listener that every later
 * callback uses, so the last caller receives the reply.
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
import com.fenmemex.ipaydmr.model.Bank;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

/**
 * Bank List Request Manager
 */
public class BankRequestManager implements Response.Listener, Response.ErrorListener {

    //Declaration
    public static final String TAG = "a";

    /**
     * Holds the last URL plus parameter names, attached to Crashlytics reports; stays "blank"
     * until the first send.
     */
    public String requestKey = "blank";

    /**
     * Set by each `sendRequest`; a reply always goes to the most recent caller.
     */
    public ResponseListener listener;

    /**
     * Rebuilt per parse and then handed to the shared state, which keeps this same list object.
     */
    public List banks;
    /**
     * Created only with the first instance, using that first context.
     */
    public static AppSession appSession;

    public Context context;
    public RequestQueue requestQueue;

    /**
     * Shared across the process; `getInstance` creates it on first use.
     */
    public static BankRequestManager instance = null;


    /**
     * Takes the shared request queue from the given context.
     */
    public BankRequestManager(Context con) {
        context = con;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }


    //Instance
    public static BankRequestManager getInstance(Context context) {
        // Lazy creation that is not synchronized; later calls ignore their context.
        if (instance == null) {
            instance = new BankRequestManager(context);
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
        // Assumes a `String` body; a cast failure here is not caught by the parser.
        parseBankResponse((String) response);
    }

    /**
     * Failure response
     *
     * @param error VolleyError
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // HTTP 404, 500, 503 and 504 each get their own message; every other code gets the generic
        // one.
        try {
            //Todo Add error messages or convert to user friendly message
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // Available only when the server replied; without a response the generic branch
                // below is used.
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
                // No network response, for example a timeout, is reported generically.
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the listener throws above, it is called again here with the generic message.
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);

        }

        // Every error is reported, keyed by URL and parameter names.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + error.toString()));
    }

    //Parsing gateway response
    public void parseBankResponse(String response) {

        try {

            // Starts empty, so a non-"TXN" reply stores an empty list below.
            banks = new ArrayList();

            // Parsing happens first, so an empty or array body throws and is reported as "ERROR".
            JSONObject jsonObject = new JSONObject(response);
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                String txnstatus = jsonObject.getString("statuscode");
                String result = jsonObject.getString("status");
                // `type` is required even on failure replies; if it is absent, the whole reply
                // becomes "ERROR".
                String type = jsonObject.getString("type");


                // Only "TXN" replies have their `data` array read; other statuses skip straight to
                // storing the empty list.
                if (txnstatus.equals("TXN")) {
                    JSONArray accArray = new JSONArray(jsonObject.getString("data"));
                    // Any entry missing one of the twelve keys aborts the loop; the shared list is
                    // then left as it was, because the throw comes before the assignment.
                    for (int i = 0; i < accArray.length(); i++) {
                        JSONObject accObject = accArray.getJSONObject(i);
                        Bank accItem = new Bank();

                        accItem.setId(accObject.getString("id"));
                        accItem.setBankName(accObject.getString("bank_name"));
                        accItem.setImpsEnabled(accObject.getString("imps_enabled"));
                        accItem.setAepsEnabled(accObject.getString("aeps_enabled"));
                        accItem.setNeftEnabled(accObject.getString("neft_enabled"));
                        accItem.setBankSortName(accObject.getString("bank_sort_name"));
                        accItem.setBranchIfsc(accObject.getString("branch_ifsc"));
                        accItem.setIfscAlias(accObject.getString("ifsc_alias"));
                        accItem.setBankIin(accObject.getString("bank_iin"));
                        accItem.setIsDown(accObject.getString("is_down"));
                        accItem.setIfscRequired(accObject.getString("ifscrequired"));
                        // All values are kept as strings, including the flag fields.
                        accItem.setVerificationAvailable(accObject.getString("isverificationavailable"));

                        banks.add(accItem);

                    }
                }

                // Replaces the shared reference instead of copying into it, so holders of the old
                // list do not see the new banks.
                DmrSharedState.errorList = banks;

                // The listener receives the status text, not `statuscode`, so a failed "TXN" check
                // still arrives as "LOAD" or "LOAD2".
                if (type.equals("2")) {

                    listener.onResult("LOAD2", result);

                } else {

                    listener.onResult("LOAD", result);

                }

            } else {
                listener.onResult("ERROR", response.toString());
            }

        } catch (Exception e) {
            // The exception text goes to the listener, and the raw body goes to Crashlytics.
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
     * Send Request
     *
     * @param responseListener ResponseListener
     * @param url              URL
     * @param postParams       Map
     */
    public void sendRequest(ResponseListener responseListener, String url, Map postParams) {

        // The new listener replaces any earlier one, including one still waiting for a reply.
        listener = responseListener;
        //Parameters
        Request strReq = new PostRequest(url, postParams, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + postParams.toString());

        }

        // Only parameter names are recorded, keeping values out of crash reports.
        requestKey = url.toString() + postParams.keySet().toString();

        // 300000 ms with one retry doubled by backoff 1.0 gives a 600000 ms second attempt.
        int socketTimeout = 300000;// 5 minutes
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);
        requestQueue.add(strReq);

    }
}
