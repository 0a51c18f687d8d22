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

/**
 * Singleton manager for the remitter lookup; it fills AppSession and DmrSharedState with remitter,
 * beneficiary, limit and registration field data.
 */
public class RemitterLookupManager implements Response.Listener, Response.ErrorListener {

    public static RemitterLookupManager instance = null;
    public static final String TAG = "l";
    public Context context;

    public RequestQueue requestQueue;
    public static AppSession appSession;

    public ResponseListener listener;

    /**
     * Beneficiary list, later published as DmrSharedState.pendingList.
     */
    public List remitterList;
    /**
     * Remitter limit list, later published as DmrSharedState.recordList.
     */
    public List remitterLimitList;
    /**
     * Registration field rules, later published as DmrSharedState.resultList.
     */
    public List registrationFields;
    public String lastRequest = "blank";

    public RemitterLookupManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Unsynchronized lazy singleton; the static appSession is tied to the first context.
     */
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
            e.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage);
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+error.toString()));
    }


    /**
     * Parses the remitter reply. TXN gives TXN or IRN (chosen by actcode), RNF gives RNF with only
     * the registration fields, other codes give ELSE, and parse failures give ERROR.
     */
    public void handleResponse(String str) {
        JSONObject jsonObject;
        try {
            // The lists are rebuilt on each call, but the DmrSharedState lists change only on TXN
            // (all three) or RNF (registration fields).
            remitterList = new ArrayList<>();
            remitterLimitList = new ArrayList<>();
            registrationFields = new ArrayList<>();

            // An empty reply gives ELSE with a fixed message, not ERROR, and leaves the shared
            // state as it was.
            if (str.equals("null") || str.equals("") || str.equals("[]")) {
                listener.onResult("ELSE", "Data not available at this time");
            } else {
                jsonObject = new JSONObject(str);
                String status = jsonObject.getString("statuscode");
                String status_msg = jsonObject.getString("status");
                String actcode = jsonObject.getString("actcode");

                // These keys are read before the status check, so every reply, even RNF or a
                // failure code, must carry kyccharge and data with referenceKey, validity and
                // isTxnOtpRequired, or it falls into ERROR.
                appSession.setKycCharge(jsonObject.getString("kyccharge"));

                JSONObject jsonobject = new JSONObject(jsonObject.getString("data"));

                appSession.setReferenceKeyWithValidity(jsonobject.getString("referenceKey"), jsonobject.getString("validity"));
                appSession.setOtpRequiredFlag(jsonobject.getString("isTxnOtpRequired"));

                if (status.equals("TXN")) {

                    //Code for Remitter

                    JSONObject remitterobj = new JSONObject(jsonobject.getString("remitter"));
                    String isRemitterVerified = remitterobj.getString("is_verified");
                    String remitterId = remitterobj.getString("id");

                    // An unverified remitter ("0") saves only its id with placeholder details. The
                    // beneficiary, limit and registration lists stay empty, yet are still
                    // published below.
                    if (isRemitterVerified.equals("0")) {
                        appSession.setRemitterDetails(remitterId, "", "", "", "", "", "", "0", "REQUIRED", "0", "0", isRemitterVerified, "","", "");
                    } else {
                        String remitterName = remitterobj.getString("name");
                        String remitterMobile = remitterobj.getString("mobile");
                        String remitterAddress = remitterobj.getString("address");
                        String remitterPincode = remitterobj.getString("pincode");
                        String remitterCity = remitterobj.getString("city");
                        String remitterState = remitterobj.getString("state");
                        String remitterKycStatus = remitterobj.getString("kycstatus");
                        String remitterKycDocs = remitterobj.getString("kycdocs");
                        // The limits come in as strings, so no number check is done here.
                        String remitterConsumed = remitterobj.getString("consumedlimit");
                        String remitterRemaining = remitterobj.getString("remaininglimit");
                        String limitTxn =  remitterobj.getString("perm_txn_limit");
                        String remFirstName = remitterobj.getString("firstname");
                        String remLastName = remitterobj.getString("lastname");


                        // The beneficiary and remitter_limit arrays come from the nested data
                        // object; registrationfields comes from the top level.
                        JSONArray jsonarray = new JSONArray(jsonobject.getString("beneficiary"));
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject2 = jsonarray.getJSONObject(i);

                            BeneficiaryAccount beneficiaryAccount = new BeneficiaryAccount();

                            beneficiaryAccount.setId(jsonobject2.getString("id"));
                            beneficiaryAccount.setName(jsonobject2.getString("name"));
                            beneficiaryAccount.setMobile(jsonobject2.getString("mobile"));
                            beneficiaryAccount.setAccount(jsonobject2.getString("account"));
                            beneficiaryAccount.setBank(jsonobject2.getString("bank"));
                            beneficiaryAccount.setIfsc(jsonobject2.getString("ifsc"));
                            beneficiaryAccount.setStatus(jsonobject2.getString("status"));
                            beneficiaryAccount.setImps(jsonobject2.getString("imps"));
                            beneficiaryAccount.setLastSuccessDate(jsonobject2.getString("last_success_date"));
                            beneficiaryAccount.setLastSuccessName(jsonobject2.getString("last_success_name"));
                            beneficiaryAccount.setLastSuccessImps(jsonobject2.getString("last_success_imps"));
                            // The full beneficiary JSON is kept next to the parsed fields.
                            beneficiaryAccount.setResponse(jsonobject2.toString());

                            remitterList.add(beneficiaryAccount);

                        }


                        // Code for Remitter Limit


                        JSONArray jsonArrayRemLimit = new JSONArray(jsonobject.getString("remitter_limit"));

                        for (int i = 0; i < jsonArrayRemLimit.length(); i++) {


                            JSONObject jsonobject1 = jsonArrayRemLimit.getJSONObject(i);

                            BeneficiaryPayload jsonModel = new BeneficiaryPayload();

                            jsonModel.setTxnRefNo(jsonobject1.getString("code"));
                            jsonModel.setSessionId(jsonobject1.getString("status"));

                            JSONObject jsonModeObject = new JSONObject(jsonobject1.getString("mode"));

                            BeneficiaryPayload.Beneficiary beneficiary = new BeneficiaryPayload.Beneficiary();

                            beneficiary.setImps(jsonModeObject.getString("imps"));

                            beneficiary.setNeft(jsonModeObject.getString("neft"));

                            jsonModel.setBeneficiary(beneficiary);

                            JSONObject jsonLimitObject = new JSONObject(jsonobject1.getString("limit"));
                            BeneficiaryPayload.Remitter remitter = new BeneficiaryPayload.Remitter();

                            remitter.setTotal(jsonLimitObject.getString("total"));
                            remitter.setConsumed(jsonLimitObject.getString("consumed"));
                            remitter.setRemaining(jsonLimitObject.getString("remaining"));

                            jsonModel.setRemitter(remitter);

                            // Called once for each limit entry, so the session ends up with the
                            // last entry's consumed and remaining values.
                            appSession.setRemitterLimit(jsonLimitObject.getString("consumed"), jsonLimitObject.getString("remaining"));

                            remitterLimitList.add(jsonModel);
                        }


                        // Code for RegistrationsField

                        JSONArray jsonarray2 = new JSONArray(jsonObject.getString("registrationfields"));
                        for (int i = 0; i < jsonarray2.length(); i++) {
                            JSONObject jsonobject2 = jsonarray2.getJSONObject(i);

                            DmrFieldRule regFields = new DmrFieldRule();

                            regFields.setLabel(jsonobject2.getString("name"));
                            regFields.setCode(jsonobject2.getString("title"));
                            regFields.setDetail(jsonobject2.getString("type"));
                            // getBoolean and getInt accept true/false and numbers, or strings that
                            // parse as them; anything else throws.
                            regFields.setActive(jsonobject2.getBoolean("ismandatory"));
                            regFields.setMinLength(jsonobject2.getInt("minlength"));
                            regFields.setMaxLength(jsonobject2.getInt("maxlength"));
                            regFields.setPattern(jsonobject2.getString("valueformat"));
                            regFields.setHint(jsonobject2.getString("defaultvalue"));
                            regFields.setRequired(jsonobject2.getBoolean("enabled"));
                            regFields.setFormat(jsonobject2.getString("parametername"));
                            regFields.setRegex(jsonobject2.getString("validationregex"));

                            registrationFields.add(regFields);

                        }

                        //code for Session

                        appSession.setRemitterDetails(remitterId, remitterName, remitterMobile, remitterAddress,
                                remitterPincode, remitterCity, remitterState, remitterKycStatus, remitterKycDocs,
                                remitterConsumed, remitterRemaining, isRemitterVerified, limitTxn,remFirstName,remLastName);


                    }

                    DmrSharedState.pendingList = remitterList;
                    DmrSharedState.recordList = remitterLimitList;
                    DmrSharedState.resultList = registrationFields;

                    // An IRN actcode takes precedence over the plain TXN result, on the same
                    // status message.
                    if(actcode.equals("IRN"))
                        listener.onResult("IRN", status_msg);
                    else
                    listener.onResult("TXN", status_msg);

                } else {
                    if (status.equals("RNF")) {

                        // Only RNF replies must carry these face auth keys inside data.
                        appSession.setFaceAuthAvailable(jsonobject.getBoolean("isFaceAuthAvailable"));
                        appSession.setPidOptionWadh(jsonobject.getString("pidOptionWadh"));

                        JSONArray jsonarray2 = new JSONArray(jsonObject.getString("registrationfields"));
                        for (int i = 0; i < jsonarray2.length(); i++) {
                            JSONObject jsonobject2 = jsonarray2.getJSONObject(i);

                            DmrFieldRule regFields = new DmrFieldRule();

                            regFields.setLabel(jsonobject2.getString("name"));
                            regFields.setCode(jsonobject2.getString("title"));
                            regFields.setDetail(jsonobject2.getString("type"));
                            regFields.setActive(jsonobject2.getBoolean("ismandatory"));
                            regFields.setMinLength(jsonobject2.getInt("minlength"));
                            regFields.setMaxLength(jsonobject2.getInt("maxlength"));
                            regFields.setPattern(jsonobject2.getString("valueformat"));
                            regFields.setHint(jsonobject2.getString("defaultvalue"));
                            regFields.setRequired(jsonobject2.getBoolean("enabled"));
                            regFields.setFormat(jsonobject2.getString("parametername"));
                            regFields.setRegex(jsonobject2.getString("validationregex"));

                            registrationFields.add(regFields);

                        }

                        DmrSharedState.resultList = registrationFields;

                        listener.onResult("RNF", status_msg);

                    } else {
                        listener.onResult("ELSE", status_msg);
                    }

                }
            }

        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+str));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + str);
    }

    /**
     * Replaces the single listener, so overlapping lookups report to the last one set.
     */
    public void sendRequest(ResponseListener responseListener, String url, Map params) {

        listener = responseListener;
        PostRequest stringRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode)Log.e(TAG,url.toString() + params.toString());
        lastRequest = url.toString() + params.keySet().toString();
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

}
