/*
 * A process-wide singleton posts an add-beneficiary request through the shared Volley queue and
 * turns the reply into `ResponseListener` callbacks. `sendRequest` stores the listener and a
 * request key, then queues a `PostRequest` that reports back to `onResponse` or `onErrorResponse`
 * on this same object. On a "TXN" reply it stores the reference key in the session. If the new
 * beneficiary's status is "1", it appends the parsed account to `DmrSharedState.pendingList`.
 * Because the listener lives in one field, a reply is delivered to whoever called `sendRequest`
 * last.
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

import org.json.JSONObject;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.model.BeneficiaryAccount;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

/**
 * Add Beneficiary Request Manager
 */
public class AddBeneficiaryRequestManager implements Response.Listener, Response.ErrorListener {

    //Declaration
    public static final String TAG = "c";

    /**
     * Used as the prefix of Crashlytics reports; holds the URL plus parameter names of the last
     * send, or "blank" before any send.
     */
    public String requestKey = "blank";

    /**
     * Overwritten by every `sendRequest`; null before the first send, so a callback arriving then
     * would throw.
     */
    public ResponseListener listener;

    /**
     * Rebuilt empty on every parse; it holds at most the one account added in the status "1"
     * branch.
     */
    public List beneficiaries;
    /**
     * Static and created only together with the first instance, so it keeps the first caller's
     * context.
     */
    public static AppSession appSession;

    public Context context;
    /**
     * The queue comes from `VolleyQueueManager`, so requests share it with the other managers.
     */
    public RequestQueue requestQueue;

    public static AddBeneficiaryRequestManager instance = null;


    /**
     * Takes the queue from the context given here; `getInstance` is the intended way in.
     */
    public AddBeneficiaryRequestManager(Context con) {
        context = con;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }


    //Instance
    public static AddBeneficiaryRequestManager getInstance(Context context) {
        // Lazy creation without synchronization; only the first caller's context is used, and
        // later contexts are ignored.
        if (instance == null) {
            instance = new AddBeneficiaryRequestManager(context);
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
        // Treats the reply body as a `String`; the cast sits outside parse's try, so another type
        // would throw here.
        parseAddResponse((String) response);
    }

    /**
     * Failure response
     *
     * @param error VolleyError
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Maps HTTP status codes to fixed messages; each branch reports "ERROR" to the listener.
        try {
            //Todo Add error messages or convert to user friendly message
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // This is reached only when the server answered with a body; timeouts and lost
                // connections take the generic branch below.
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

                // Logged only in debug builds.
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());

                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception ex) {
            // If the listener itself throws, it is called a second time with the generic message.
            ex.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);

        }

        // Runs after every failure, whatever branch was taken; the report names the URL and
        // parameter names but not their values.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + error.toString()));
    }

    //Parsing gateway add beneficiary response
    public void parseAddResponse(String response) {

        try {

            // Cleared before parsing so a status "1" reply appends only the account from this
            // response.
            beneficiaries = new ArrayList();

            // Parsed before the emptiness test, so an empty body or a top-level array throws here
            // and reaches the listener as "ERROR".
            JSONObject jsonObject = new JSONObject(response);
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // `getString` throws if a key is missing, which also ends in the "ERROR" callback.
                String txnstatus = jsonObject.getString("statuscode");
                String result = jsonObject.getString("status");


                // "TXN" marks a successful call; its `data` object is a JSON string holding
                // `referenceKey`, `remitter` and `beneficiary`.
                if (txnstatus.equals("TXN")) {

                    JSONObject remRes = new JSONObject(jsonObject.getString("data"));

                    // Stored before the beneficiary is checked, so the key is saved even when the
                    // status is not "1".
                    appSession.setReferenceKey(remRes.getString("referenceKey"));

                    // parsed only to validate the remitter payload
                    new JSONObject(remRes.getString("remitter"));


                    // The result passed on depends on the beneficiary's own status, not on the
                    // call's status.
                    JSONObject accObject = new JSONObject(remRes.getString("beneficiary"));

                    String itemStatus = accObject.getString("status");

                    String itemId = accObject.getString("id");

                    // For example, status "0" with id "57" gives `onResult("ADD", "57")`, while
                    // status "1" gives `onResult("ADD", "1")`, so the listener can tell them apart
                    // by the value.
                    if (itemStatus.equals("0")) {

                        listener.onResult("ADD", itemId);

                    } else if (itemStatus.equals("1")) {

                        // Every field is required; one missing key throws before the add, so
                        // nothing is appended and the listener gets "ERROR".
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

                        // The account is appended, never replaced, so adding the same beneficiary
                        // twice leaves two entries in the shared list.
                        DmrSharedState.pendingList.addAll(beneficiaries);

                        listener.onResult("ADD", itemStatus);

                    } else {

                        listener.onResult("ADD", itemId);
                    }


                } else {
                    // A status other than "TXN" is passed through unchanged with its status text.
                    listener.onResult(txnstatus, result);
                }


            }

        } catch (Exception e) {
            // The listener gets the exception text, while Crashlytics gets the raw response
            // prefixed with `requestKey`.
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestKey + " " + response));

            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }

        // In debug builds the raw response is logged after every parse, including failed ones.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    /**
     * Must be called before any response arrives, because it sets the listener that both callbacks
     * use.
     */
    public void sendRequest(ResponseListener responseListener, String url, Map postParams) {

        // Replaces any earlier listener; a reply to an older request still in flight now goes to
        // this one.
        listener = responseListener;
        //Parameters
        Request strReq = new PostRequest(url, postParams, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + postParams.toString());

        }

        // Only parameter names go into the key, for example "…[api_token, remitter_id]", so the
        // values are not reported.
        requestKey = url.toString() + postParams.keySet().toString();

        // The timeout is 300000 ms with 1 retry and backoff 1.0, so the retry waits 300000 +
        // 300000 × 1.0 = 600000 ms, up to about 15 minutes in all.
        int socketTimeout = 300000;// 5 minutes
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);
        requestQueue.add(strReq);

    }

}
