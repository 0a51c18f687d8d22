/*
 * Fetches a remitter's record and, on a "TXN" reply, unpacks it into AppSession and into three
 * model lists that other code reads through DmrSharedState. sendRequest queues a PostRequest with
 * this object as both callbacks; Volley's reply goes through onResponse to handleResponse.
 * handleResponse parses the reference key, the remitter, its beneficiaries, its limit entries and
 * the registration field rules, in that order, before signalling the listener. onErrorResponse
 * maps HTTP errors to ApiConfig messages, and both paths record failures in Firebase Crashlytics
 * with lastRequest attached.
 */
package com.fenmemex.ipaydmr.ipayrequestmanager;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.model.BeneficiaryAccount;
import com.fenmemex.ipaydmr.model.BeneficiaryPayload;
import com.fenmemex.ipaydmr.model.DmrFieldRule;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemitterDetailsRequest implements Response.Listener, Response.ErrorListener {
    /**
     * Each sendRequest overwrites this, so the most recently registered listener receives
     * whichever reply arrives.
     */
    public ResponseListener listener;
    public Context context;
    public com.android.volley.RequestQueue requestQueue;
    public static final String logTag = "g";
    public static RemitterDetailsRequest instance;
    // Last request URL and parameter names, attached to crash reports
    public String lastRequest = "blank";
    /**
     * Holds BeneficiaryAccount objects, one per element of the "beneficiary" array.
     */
    public List beneficiaries;
    /**
     * Holds one BeneficiaryPayload per element of "remitter_limit".
     */
    public List remitterLimits;
    /**
     * Holds DmrFieldRule objects built from the top-level "registrationfields" array.
     */
    public List registrationFields;
    /**
     * Static and created only in getInstance; every branch of handleResponse that succeeds through
     * "TXN" or "KYC" writes through it.
     */
    public static AppSession session;

    public RemitterDetailsRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    /**
     * Keeps the first caller's context; later calls get the same object.
     */
    public static RemitterDetailsRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RemitterDetailsRequest(context);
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
            com.android.volley.NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                if (networkResponse.data != null) {
                    int i = networkResponse.statusCode;
                    // Example: 500 yields serverErrorMessage; statuses other than 404, 500, 503
                    // and 504 get genericErrorMessage.
                    if (i == 404) {
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                    } else if (i == 500) {
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                    } else if (i == 503) {
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                    } else if (i == 504) {
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                    } else {
                        listener.onResult("ERROR", ApiConfig.genericErrorMessage);
                    }

                    if (ApiConfig.debugMode) {
                        Log.e(logTag, "onErrorResponse  :: " + error.getMessage());
                    }
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);
        }
        // Runs after the listener callback for every error, attaching the URL and parameter names.
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));

    }

    public void handleResponse(String response) {
        try {
            // The lists are replaced on every reply, so earlier entries never carry over;
            // DmrSharedState keeps the old lists until the assignment further down.
            beneficiaries = new ArrayList();
            remitterLimits = new ArrayList();
            registrationFields = new ArrayList();
            JSONObject objDmr = new JSONObject(response);
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Data not available at this time");
            } else {

                String statuscode = objDmr.getString("statuscode");
                String msg = objDmr.getString("status");
                // "actcode" must be present even though only statuscode and status decide the
                // outcome; a reply without it ends in the "ERROR" callback.
                String actcode = objDmr.getString("actcode");
                if (statuscode.equals("TXN")) {
                    JSONObject data = new JSONObject(objDmr.getString("data"));
                    // This is stored before the remitter is examined, so verified and unverified
                    // remitters alike leave a fresh reference key and validity in the session.
                    session.setReferenceKeyWithValidity(data.getString("referenceKey"),
                            data.getString("validity"));
                    JSONObject remitter = new JSONObject(data.getString("remitter"));

                    String isverified = remitter.getString("is_verified");
                    String remitter_id = remitter.getString("id");
                    // is_verified is compared as a string: "0" takes the placeholder branch, and
                    // any other value, such as "1", takes the full parse.
                    if(!isverified.equals("0")) {
                        String name = remitter.getString("name");
                        String mobile = remitter.getString("mobile");
                        String address = remitter.getString("address");
                        String pincode = remitter.getString("pincode");
                        String city = remitter.getString("city");
                        String state = remitter.getString("state");
                        String kycstatus = remitter.getString("kycstatus");
                        String kycdocs = remitter.getString("kycdocs");
                        String consumedlimit = remitter.getString("consumedlimit");
                        String remaininglimit = remitter.getString("remaininglimit");
                        String perm_txn_limit = remitter.getString("perm_txn_limit");
                        String firstname = remitter.getString("firstname");
                        String lastname = remitter.getString("lastname");

                        // Every key read in these loops is required; one missing key in any entry
                        // sends the whole reply to "ERROR", and DmrSharedState keeps its previous
                        // lists.
                        JSONArray beneficiaryArray =  new JSONArray(data.getString("beneficiary"));
                        for (int i = 0; i < beneficiaryArray.length(); i++) {
                            JSONObject beneficiaryJson = beneficiaryArray.getJSONObject(i);
                            BeneficiaryAccount beneficiary = new BeneficiaryAccount();
                            beneficiary.setId(beneficiaryJson.getString("id"));
                            beneficiary.setName(beneficiaryJson.getString("name"));
                            beneficiary.setMobile(beneficiaryJson.getString("mobile"));
                            beneficiary.setAccount(beneficiaryJson.getString("account"));
                            beneficiary.setBank(beneficiaryJson.getString("bank"));
                            beneficiary.setIfsc(beneficiaryJson.getString("ifsc"));
                            beneficiary.setStatus(beneficiaryJson.getString("status"));
                            beneficiary.setImps(beneficiaryJson.getString("imps"));
                            beneficiary.setLastSuccessDate(beneficiaryJson.getString("last_success_date"));
                            beneficiary.setLastSuccessName(beneficiaryJson.getString("last_success_name"));
                            beneficiary.setLastSuccessImps(beneficiaryJson.getString("last_success_imps"));
                            // The entry's raw JSON is kept alongside the parsed fields.
                            beneficiary.setResponse(beneficiaryJson.toString());
                            beneficiaries.add(beneficiary);
                        }

                        JSONArray limitArray = new JSONArray(data.getString("remitter_limit"));
                        for (int i = 0; i < limitArray.length(); i++) {
                            JSONObject limitJson = limitArray.getJSONObject(i);
                            BeneficiaryPayload limitEntry = new BeneficiaryPayload();
                            // JSON keys land in setters with other names, "code" in setTxnRefNo
                            // and "status" in setSessionId, so readers must use the matching
                            // getters.
                            limitEntry.setTxnRefNo(limitJson.getString("code"));
                            limitEntry.setSessionId(limitJson.getString("status"));

                            // org.json's getString returns a nested object as its JSON text, so
                            // "mode" and "limit" parse here whether they arrive as objects or as
                            // strings.
                            JSONObject mode = new JSONObject(limitJson.getString("mode"));
                            BeneficiaryPayload.Beneficiary modeInfo = new BeneficiaryPayload.Beneficiary();
                            modeInfo.setImps(mode.getString("imps"));
                            modeInfo.setNeft(mode.getString("neft"));
                            limitEntry.setBeneficiary(modeInfo);

                            JSONObject limit = new JSONObject(limitJson.getString("limit"));
                            BeneficiaryPayload.Remitter limitInfo = new BeneficiaryPayload.Remitter();
                            limitInfo.setTotal(limit.getString("total"));
                            limitInfo.setConsumed(limit.getString("consumed"));
                            limitInfo.setRemaining(limit.getString("remaining"));
                            limitEntry.setRemitter(limitInfo);
                            // This runs once per limit entry, so the session keeps the last
                            // entry's figures; for entries A then B it ends with B's consumed and
                            // remaining values.
                            session.setRemitterLimit(limit.getString("consumed"), limit.getString("remaining"));
                            remitterLimits.add(limitEntry);
                        }


                        // Read from the top-level reply, not from "data".
                        JSONArray fieldArray = new JSONArray(objDmr.getString("registrationfields"));
                        for (int i = 0; i < fieldArray.length(); i++) {
                            JSONObject fieldJson = fieldArray.getJSONObject(i);
                            DmrFieldRule field = new DmrFieldRule();
                            // Keys map to setters by position, not by name: "title" goes to code,
                            // "type" to detail, "ismandatory" to active, "enabled" to required,
                            // "valueformat" to pattern, "defaultvalue" to hint and "parametername"
                            // to format.
                            field.setLabel(fieldJson.getString("name"));
                            field.setCode(fieldJson.getString("title"));
                            field.setDetail(fieldJson.getString("type"));
                            // getBoolean also accepts the strings "true" and "false", and getInt
                            // accepts numeric strings such as "10"; other values throw and end in
                            // "ERROR".
                            field.setActive(fieldJson.getBoolean("ismandatory"));
                            field.setMaxLength(fieldJson.getInt("maxlength"));
                            field.setMinLength(fieldJson.getInt("minlength"));
                            field.setPattern(fieldJson.getString("valueformat"));
                            field.setHint(fieldJson.getString("defaultvalue"));
                            field.setRequired(fieldJson.getBoolean("enabled"));
                            field.setFormat(fieldJson.getString("parametername"));
                            field.setRegex(fieldJson.getString("validationregex"));
                            registrationFields.add(field);
                        }

                        // The arguments are positional, with isverified in the twelfth slot both
                        // here and in the placeholder call below.
                        session.setRemitterDetails(remitter_id, name, mobile, address, pincode, city,
                                state, kycstatus, kycdocs, consumedlimit, remaininglimit, isverified,
                                perm_txn_limit, firstname, lastname);
                    } else {
                        // Unverified remitter: store placeholders and mark KYC as required
                        session.setRemitterDetails(remitter_id, "", "", "", "",
                                "", "", "0", "REQUIRED", "0", "0", isverified,
                                "", "", "");
                    }

                    // These are assigned only after every array has parsed, and for an unverified
                    // remitter they are the three empty lists; they precede the callback, so the
                    // listener can read them at once.
                    DmrSharedState.pendingList = beneficiaries;
                    DmrSharedState.recordList = remitterLimits;
                    DmrSharedState.resultList = registrationFields;

                    // A "TXN" reply is reported to the listener as "TXN0".
                    listener.onResult("TXN0", msg);
                } else if (statuscode.equals("KYC")) {
                    JSONObject data = new JSONObject(objDmr.getString("data"));
                    session.setReferenceKeyWithValidity(data.getString("referenceKey"),
                            data.getString("validity"));
                    listener.onResult(statuscode, msg);
                } else {
                    // Every other status code becomes "ELSE", so the caller receives only the
                    // server's message text.
                    listener.onResult("ELSE", msg);
                }
            }
        } catch (Exception e) {
            // Any JSON failure lands here with the exception text, and Crashlytics gets the full
            // response body.
            listener.onResult("ERROR", e.toString());
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(logTag, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(logTag, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener responseListener, String URL, Map < String, String > params) {
        listener = responseListener;
        PostRequest volleyRequest = new PostRequest(URL, params, this, this);
        if (ApiConfig.debugMode) Log.e(logTag, URL.toString() + params.toString());

        // Example: URL u with parameters mobile and pin gives "u[mobile, pin]"; values stay out of
        // crash reports.
        lastRequest = URL.toString() + params.keySet().toString();
        // The first attempt waits 30000 ms and one retry is allowed; the 1.0 multiplier grows the
        // retry's timeout to 60000 ms.
        volleyRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000,
                1, 1.0f));
        requestQueue.add(volleyRequest);
    }
}
