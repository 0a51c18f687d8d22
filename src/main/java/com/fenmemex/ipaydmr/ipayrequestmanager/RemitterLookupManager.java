/*
 * Fetches a remitter's record over the shared Volley queue and spreads the JSON reply across
 * AppSession and the static lists in DmrSharedState before telling a ResponseListener the outcome.
 * For each reply, handleResponse builds three lists: beneficiary accounts, remitter limit entries
 * and registration field rules. For a verified remitter it also saves the remitter's profile and
 * limits to the session. A "TXN" statuscode leads to "TXN" or "IRN" on the listener depending on
 * actcode, "RNF" stores face-auth settings and the registration fields only, and other codes come
 * back as "ELSE". Callers take the single instance from getInstance and call sendRequest, which
 * replaces the stored listener each time.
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

public class RemitterLookupManager implements Response.Listener, Response.ErrorListener {

    /**
     * Created once by getInstance; appSession is set up in the same call, and handleResponse
     * writes to it.
     */
    public static RemitterLookupManager instance = null;
    public static final String TAG = "l";
    public Context context;

    public RequestQueue requestQueue;
    public static AppSession appSession;

    public ResponseListener listener;

    /**
     * These three lists are rebuilt on each reply and then published to DmrSharedState; they hold
     * BeneficiaryAccount, BeneficiaryPayload and DmrFieldRule objects respectively.
     */
    public List beneficiaryList;
    public List remitterLimitList;
    public List registrationFields;
    /**
     * URL and parameter names of the last request, put in front of Crashlytics reports.
     */
    public String lastRequest = "blank";

    public RemitterLookupManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static RemitterLookupManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemitterLookupManager(context);
            appSession = new AppSession(context);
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
            // Without an HTTP response the listener gets the generic error message.
            if (error.networkResponse != null && error.networkResponse.data != null) {

                // Codes other than these four get the generic message.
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
        // Recorded for every error, after the listener has been told.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+error.toString()));
    }


    public void handleResponse(String response) {
        JSONObject jsonObject;
        try {
            // Fresh lists are made before parsing, so lists already handed to DmrSharedState by an
            // earlier reply are never appended to; they stay published until this reply reassigns
            // the shared fields.
            beneficiaryList = new ArrayList<>();
            remitterLimitList = new ArrayList<>();
            registrationFields = new ArrayList<>();

            // Unlike the other branches, an empty body is reported, as ELSE with a fixed message,
            // and DmrSharedState is left untouched.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Data not available at this time");
            } else {
                jsonObject = new JSONObject(response);
                String status = jsonObject.getString("statuscode");
                String status_msg = jsonObject.getString("status");
                // actcode, kyccharge, data and the data keys read next are required for every
                // status, not only TXN; if any is missing, the catch reports ERROR even for an RNF
                // reply.
                String actcode = jsonObject.getString("actcode");

                appSession.setKycCharge(jsonObject.getString("kyccharge"));

                // Parsing getString's result accepts data as a nested object or as a JSON-encoded
                // string; the nested remitter, beneficiary and limit values are read the same way.
                JSONObject data = new JSONObject(jsonObject.getString("data"));

                // These session writes come before the status check, so they apply whatever the
                // statuscode is, and a parse failure further on leaves them saved.
                appSession.setReferenceKeyWithValidity(data.getString("referenceKey"), data.getString("validity"));
                appSession.setOtpRequiredFlag(data.getString("isTxnOtpRequired"));

                if (status.equals("TXN")) {

                    //Code for Remitter

                    JSONObject remitterobj = new JSONObject(data.getString("remitter"));
                    String isRemitterVerified = remitterobj.getString("is_verified");
                    String remitterId = remitterobj.getString("id");

                    // An unverified remitter ("0") stores only its id and verified flag, with
                    // empty text, "0" for KYC status and both limits, and "REQUIRED" in the KYC
                    // docs position. Its beneficiary, limit and registration lists stay empty, yet
                    // those empty lists are still published below.
                    if (isRemitterVerified.equals("0")) {
                        appSession.setRemitterDetails(remitterId, "", "", "", "", "", "", "0", "REQUIRED", "0", "0", isRemitterVerified, "","", "");
                    } else {
                        // Every one of these keys must be present for a verified remitter, since
                        // getString throws on a missing one and the whole reply ends in ERROR; the
                        // session only receives these details after all three arrays below parse.
                        String remitterName = remitterobj.getString("name");
                        String remitterMobile = remitterobj.getString("mobile");
                        String remitterAddress = remitterobj.getString("address");
                        String remitterPincode = remitterobj.getString("pincode");
                        String remitterCity = remitterobj.getString("city");
                        String remitterState = remitterobj.getString("state");
                        String remitterKycStatus = remitterobj.getString("kycstatus");
                        String remitterKycDocs = remitterobj.getString("kycdocs");
                        String remitterConsumed = remitterobj.getString("consumedlimit");
                        String remitterRemaining = remitterobj.getString("remaininglimit");
                        String limitTxn =  remitterobj.getString("perm_txn_limit");
                        String remFirstName = remitterobj.getString("firstname");
                        String remLastName = remitterobj.getString("lastname");


                        // The beneficiary array is read from data; an empty array leaves
                        // beneficiaryList empty, and the remaining parsing goes on as usual.
                        JSONArray beneficiaryArray = new JSONArray(data.getString("beneficiary"));
                        for (int i = 0; i < beneficiaryArray.length(); i++) {
                            JSONObject beneficiaryJson = beneficiaryArray.getJSONObject(i);

                            BeneficiaryAccount beneficiaryAccount = new BeneficiaryAccount();

                            beneficiaryAccount.setId(beneficiaryJson.getString("id"));
                            beneficiaryAccount.setName(beneficiaryJson.getString("name"));
                            beneficiaryAccount.setMobile(beneficiaryJson.getString("mobile"));
                            beneficiaryAccount.setAccount(beneficiaryJson.getString("account"));
                            beneficiaryAccount.setBank(beneficiaryJson.getString("bank"));
                            beneficiaryAccount.setIfsc(beneficiaryJson.getString("ifsc"));
                            beneficiaryAccount.setStatus(beneficiaryJson.getString("status"));
                            beneficiaryAccount.setImps(beneficiaryJson.getString("imps"));
                            beneficiaryAccount.setLastSuccessDate(beneficiaryJson.getString("last_success_date"));
                            beneficiaryAccount.setLastSuccessName(beneficiaryJson.getString("last_success_name"));
                            beneficiaryAccount.setLastSuccessImps(beneficiaryJson.getString("last_success_imps"));
                            // The element's full JSON text is kept alongside the copied fields.
                            beneficiaryAccount.setResponse(beneficiaryJson.toString());

                            beneficiaryList.add(beneficiaryAccount);

                        }


                        // Code for Remitter Limit


                        JSONArray jsonArrayRemLimit = new JSONArray(data.getString("remitter_limit"));

                        // Each remitter_limit entry holds nested mode and limit objects, each
                        // parsed again from its string form in the same way as data.
                        for (int i = 0; i < jsonArrayRemLimit.length(); i++) {


                            JSONObject limitJson = jsonArrayRemLimit.getJSONObject(i);

                            BeneficiaryPayload jsonModel = new BeneficiaryPayload();

                            // code goes to setTxnRefNo and status to setSessionId; imps and neft
                            // go into the Beneficiary part, and total, consumed and remaining into
                            // the Remitter part.
                            jsonModel.setTxnRefNo(limitJson.getString("code"));
                            jsonModel.setSessionId(limitJson.getString("status"));

                            JSONObject jsonModeObject = new JSONObject(limitJson.getString("mode"));

                            BeneficiaryPayload.Beneficiary beneficiary = new BeneficiaryPayload.Beneficiary();

                            beneficiary.setImps(jsonModeObject.getString("imps"));

                            beneficiary.setNeft(jsonModeObject.getString("neft"));

                            jsonModel.setBeneficiary(beneficiary);

                            JSONObject jsonLimitObject = new JSONObject(limitJson.getString("limit"));
                            BeneficiaryPayload.Remitter remitter = new BeneficiaryPayload.Remitter();

                            remitter.setTotal(jsonLimitObject.getString("total"));
                            remitter.setConsumed(jsonLimitObject.getString("consumed"));
                            remitter.setRemaining(jsonLimitObject.getString("remaining"));

                            jsonModel.setRemitter(remitter);

                            // Called once per entry, so the session ends with the last entry's
                            // figures: with two entries, the second's consumed and remaining
                            // overwrite the first's, and with none this is never called.
                            appSession.setRemitterLimit(jsonLimitObject.getString("consumed"), jsonLimitObject.getString("remaining"));

                            remitterLimitList.add(jsonModel);
                        }


                        // Code for RegistrationsField

                        JSONArray fieldArray = new JSONArray(jsonObject.getString("registrationfields"));
                        // Registration fields come from the top level of the reply, not from data.
                        for (int i = 0; i < fieldArray.length(); i++) {
                            JSONObject fieldJson = fieldArray.getJSONObject(i);

                            DmrFieldRule regFields = new DmrFieldRule();

                            regFields.setLabel(fieldJson.getString("name"));
                            regFields.setCode(fieldJson.getString("title"));
                            regFields.setDetail(fieldJson.getString("type"));
                            // getBoolean and getInt throw when a value can't be read as that type,
                            // which also ends in ERROR with nothing published.
                            regFields.setActive(fieldJson.getBoolean("ismandatory"));
                            regFields.setMinLength(fieldJson.getInt("minlength"));
                            regFields.setMaxLength(fieldJson.getInt("maxlength"));
                            regFields.setPattern(fieldJson.getString("valueformat"));
                            regFields.setHint(fieldJson.getString("defaultvalue"));
                            regFields.setRequired(fieldJson.getBoolean("enabled"));
                            regFields.setFormat(fieldJson.getString("parametername"));
                            regFields.setRegex(fieldJson.getString("validationregex"));

                            registrationFields.add(regFields);

                        }

                        //code for Session

                        appSession.setRemitterDetails(remitterId, remitterName, remitterMobile, remitterAddress,
                                remitterPincode, remitterCity, remitterState, remitterKycStatus, remitterKycDocs,
                                remitterConsumed, remitterRemaining, isRemitterVerified, limitTxn,remFirstName,remLastName);


                    }

                    // Published for both verified and unverified remitters; for an unverified one,
                    // all three lists are empty.
                    DmrSharedState.pendingList = beneficiaryList;
                    DmrSharedState.recordList = remitterLimitList;
                    DmrSharedState.resultList = registrationFields;

                    // The choice rests on actcode, not statuscode: a TXN reply with actcode IRN
                    // reaches the listener as IRN, and any other actcode as TXN.
                    if(actcode.equals("IRN"))
                        listener.onResult("IRN", status_msg);
                    else
                    listener.onResult("TXN", status_msg);

                } else {
                    // RNF needs the same leading keys as TXN, plus isFaceAuthAvailable and
                    // pidOptionWadh in data.
                    if (status.equals("RNF")) {

                        appSession.setFaceAuthAvailable(data.getBoolean("isFaceAuthAvailable"));
                        appSession.setPidOptionWadh(data.getString("pidOptionWadh"));

                        // Parsed the same way as in the TXN branch.
                        JSONArray fieldArray = new JSONArray(jsonObject.getString("registrationfields"));
                        for (int i = 0; i < fieldArray.length(); i++) {
                            JSONObject fieldJson = fieldArray.getJSONObject(i);

                            DmrFieldRule regFields = new DmrFieldRule();

                            regFields.setLabel(fieldJson.getString("name"));
                            regFields.setCode(fieldJson.getString("title"));
                            regFields.setDetail(fieldJson.getString("type"));
                            regFields.setActive(fieldJson.getBoolean("ismandatory"));
                            regFields.setMinLength(fieldJson.getInt("minlength"));
                            regFields.setMaxLength(fieldJson.getInt("maxlength"));
                            regFields.setPattern(fieldJson.getString("valueformat"));
                            regFields.setHint(fieldJson.getString("defaultvalue"));
                            regFields.setRequired(fieldJson.getBoolean("enabled"));
                            regFields.setFormat(fieldJson.getString("parametername"));
                            regFields.setRegex(fieldJson.getString("validationregex"));

                            registrationFields.add(regFields);

                        }

                        // Only resultList is republished here, so pendingList and recordList keep
                        // whatever an earlier reply left.
                        DmrSharedState.resultList = registrationFields;

                        listener.onResult("RNF", status_msg);

                    } else {
                        // Any other statuscode is reported as ELSE with the server's status text,
                        // and DmrSharedState is not changed.
                        listener.onResult("ELSE", status_msg);
                    }

                }
            }

        } catch (Exception e) {
            // After a failure, DmrSharedState keeps its previous lists, but session values written
            // before the failing key remain.
            listener.onResult("ERROR", e.toString());
            // The full body goes into the report so the reply that failed to parse can be
            // inspected.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+response));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {

        listener = responseListener;
        PostRequest stringRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode)Log.e(TAG,url.toString() + params.toString());
        lastRequest = url.toString() + params.keySet().toString();
        // One retry; the first attempt allows 300000 ms, and Volley's backoff makes the retry
        // allow 600000 ms.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

}
