/*
 * Sends login-style POST requests through a shared Volley queue and turns each reply into a call
 * on a ResponseListener. On success it copies a large JSON profile into the shared AppSession. One
 * instance, created by getInstance with the first Context it receives, is both the success and the
 * error callback for every request it queues. sendRequest must therefore run before any reply
 * arrives, because it sets the listener and lastRequestInfo that both callbacks read.
 * handleResponse chooses the result from the reply's statuscode and fills session fields only for
 * SUCCESS and LOGINOTP, while onErrorResponse maps HTTP failures to messages from ApiConfig. Both
 * callbacks report failures to Firebase Crashlytics, tagged with lastRequestInfo.
 */
package com.fenmemex.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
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
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the raw Volley Response.Listener, which is why onResponse receives a plain Object and
 * casts it. The same object is passed as both callbacks of every PostRequest built in sendRequest,
 * so its fields describe only the most recent request.
 */
public class LoginHandler implements Response.Listener, Response.ErrorListener {

    /**
     * Held for the life of the instance. When the instance comes from getInstance, this is the
     * first Context ever passed, because later calls do not replace it.
     */
    public Context context;
    /**
     * Static store that handleResponse writes into and sendRequest reads from when mode is "1". It
     * is assigned only inside getInstance, so both methods depend on getInstance having run at
     * least once, even for an object built with the constructor directly; until then this field is
     * null.
     */
    public static AppSession session;
    /**
     * Taken from VolleyQueueManager in the constructor, so every request this object sends goes
     * through that shared queue rather than a private one.
     */
    public RequestQueue requestQueue;

    /**
     * Text that prefixes every exception sent to Crashlytics. sendRequest sets it to the URL
     * followed by the parameter names, for example "someUrl[key1, key2]", and it stays "blank"
     * until the first request.
     */
    public String lastRequestInfo = "blank";
    public static final String TAG = "f0";
    public SharedPreferences prefs;
    /**
     * Receives the result of every reply handled here. Each sendRequest replaces it, so if two
     * requests overlap, both replies are reported to whichever listener was set last.
     */
    public ResponseListener listener;

    public String action = "logout";
    /**
     * Lazily created shared instance. Once set, it is never cleared or replaced in this code.
     */
    public static LoginHandler instance;

    /**
     * Opens the preferences file named by AppSession.PREFS_NAME in private mode and takes the
     * shared request queue. It does not create the static session; only getInstance does that.
     */
    public LoginHandler(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(AppSession.PREFS_NAME, Context.MODE_PRIVATE);
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The first call creates both the handler and the AppSession from the given Context. Every
     * later call ignores its argument and returns the same object, so a different Context passed
     * later has no effect on either.
     */
    public static LoginHandler getInstance(Context context) {
        if (instance == null) {
            instance = new LoginHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // Casts the delivered response to String and hands it to handleResponse. A non-String
        // response would throw ClassCastException here, outside handleResponse's try block, so the
        // listener would not be called.
        handleResponse((String) response);
    }

    /**
     * Turns a failed request into an ERROR result whose message depends on the HTTP status. After
     * any branch, including the catch, it records the failure in Crashlytics.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            // With no networkResponse, for example on a timeout or with no connection, the
            // listener gets the generic error message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // Only 404, 500, 503 and 504 have their own messages. Any other status that comes
                // with response data falls through to the final else.
                if (error.networkResponse.statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (error.networkResponse.statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (error.networkResponse.statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (error.networkResponse.statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    // Puts the numeric status in front of the generic message; a 401 with a body,
                    // for example, gives "401 - " followed by ApiConfig.genericErrorMessage.
                    listener.onResult("ERROR", error.networkResponse.statusCode + " - " + ApiConfig.genericErrorMessage);
                }
                // Volley's error message is logged only in debug mode. The listener never sees it
                // on this path.
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // An exception thrown while mapping the status is logged under the tag "Exception" and
            // passed to the listener as its toString text instead of a configured message.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Runs after the listener has been notified, whichever branch was taken. A new Exception
        // is built from lastRequestInfo plus the VolleyError's text, so Crashlytics gets a stack
        // trace of this callback rather than of the original failure.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestInfo +" "+ error.toString()));
    }

    /**
     * Parses a reply body, updates the session when statuscode allows it, and calls the listener
     * once the outcome is known. Any exception thrown along the way becomes an ERROR result and a
     * Crashlytics record. The raw body is logged in debug mode whatever the outcome.
     */
    public void handleResponse(String response) {
        try {
            // The bodies "null", "" and "[]" skip parsing and are reported as ELSE. A null String,
            // by contrast, makes response.equals throw NullPointerException, which the catch below
            // turns into an ERROR result.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // A body that is not a JSON object, such as an HTML error page or a JSON array
                // like "[1]", throws JSONException here. The listener then gets ERROR with that
                // exception's text.
                JSONObject jsonObject = new JSONObject(response);

                // Status code and status are stored before any branching, so every parsed reply
                // overwrites them, including FAILED or unknown ones. An absent key stores an empty
                // string. The branches below read the values back from the session instead of from
                // the JSON.
                session.setStatusCode(jsonObject.has("statuscode") ? jsonObject.getString("statuscode") : "");
                session.setStatus(jsonObject.has("status") ? jsonObject.getString("status") : "");

                // Only SUCCESS and LOGINOTP fill the session profile. Every other status code
                // leaves the fields below as they were from the previous successful reply.
                if (session.getStatusCode().equals("SUCCESS") || session.getStatusCode().equals("LOGINOTP")) {
                    // Each field follows the same rule: if the key is present its value is read,
                    // otherwise a fixed default is stored. Absent boolean keys become false and
                    // absent string keys become "", except where another default is written.
                    session.setUsername(jsonObject.has("username") ? jsonObject.getString("username") : "");
                    // getBoolean accepts a JSON boolean or the strings "true" and "false". Any
                    // other value throws JSONException, which stops the copy partway through:
                    // setters already called keep their new values, later ones keep their old
                    // values, and the listener gets ERROR.
                    session.setAllowCreateMember(jsonObject.has("allowcreatemember") ? jsonObject.getBoolean("allowcreatemember") : false);
                    session.setBalanceTransferEnabled(jsonObject.has("allowaddbalance") ? jsonObject.getBoolean("allowaddbalance") : false);
                    session.setDebitAllowed(jsonObject.has("allowreversebalance") ? jsonObject.getBoolean("allowreversebalance") : false);
                    session.setPaymentRequestMenuEnabled(jsonObject.has("allowrequestpayment") ? jsonObject.getBoolean("allowrequestpayment") : false);
                    session.setValidateAadharAndPan(jsonObject.has("validateaadharandpan") ? jsonObject.getBoolean("validateaadharandpan") : false);
                    session.setAllowCreateMasterDistributor(jsonObject.has("allowcreatemdealer") ? jsonObject.getBoolean("allowcreatemdealer") : false);
                    session.setAllowCreateVendor(jsonObject.has("allowcreatevendor") ? jsonObject.getBoolean("allowcreatevendor") : false);
                    session.setAllowCreateDealer(jsonObject.has("allowcreatedealer") ? jsonObject.getBoolean("allowcreatedealer") : false);
                    session.setAllowCreateSuperDistributor(jsonObject.has("allowcreatesdealer") ? jsonObject.getBoolean("allowcreatesdealer") : false);
                    session.setAllowCreateFranchise(jsonObject.has("allowcreatefranchise") ? jsonObject.getBoolean("allowcreatefranchise") : false);

                    // Amounts and balances are kept as strings exactly as sent. Any numeric
                    // parsing is left to whatever reads them from the session.
                    session.setPgAmtBox(jsonObject.has("pgamtbox") ? jsonObject.getString("pgamtbox") : "");
                    // Balance fields default to "0.0" and minimum-balance fields default to "0",
                    // rather than "", so an absent key still gives a parseable number.
                    session.setMainBalance(jsonObject.has("balance") ? jsonObject.getString("balance") : "0.0");
                    session.setDmrBalance(jsonObject.has("dmrbalance") ? jsonObject.getString("dmrbalance") : "0.0");
                    session.setMinBalance(jsonObject.has("minbalance") ? jsonObject.getString("minbalance") : "0");
                    session.setMinBalanceDmr(jsonObject.has("minbalancedmr") ? jsonObject.getString("minbalancedmr") : "0");
                    session.setBusWalletBalance(jsonObject.has("buswalletbalance") ? jsonObject.getString("buswalletbalance") : "0.0");
                    // Last login and last activity are copied as strings with no date parsing or
                    // validation.
                    session.setLastLogin(jsonObject.has("lastlogin") ? jsonObject.getString("lastlogin") : "");
                    session.setLastActivity(jsonObject.has("lastactivity") ? jsonObject.getString("lastactivity") : "");
                    // The enable flags that follow switch features on only when the server sends
                    // true for them. An absent key disables the feature for this session.
                    session.setEnableMobile(jsonObject.has("enablemobile") ? jsonObject.getBoolean("enablemobile") : false);
                    session.setEnableDth(jsonObject.has("enabledth") ? jsonObject.getBoolean("enabledth") : false);
                    session.setEnableDataCard(jsonObject.has("enabledatacard") ? jsonObject.getBoolean("enabledatacard") : false);
                    session.setEnablePostpaid(jsonObject.has("enablepostpaid") ? jsonObject.getBoolean("enablepostpaid") : false);
                    session.setEnableElectricity(jsonObject.has("enableelectricity") ? jsonObject.getBoolean("enableelectricity") : false);
                    session.setEnableGas(jsonObject.has("enablegas") ? jsonObject.getBoolean("enablegas") : false);
                    session.setEnableInsurancePremium(jsonObject.has("enableinsurance") ? jsonObject.getBoolean("enableinsurance") : false);
                    session.setEnableMoneyTransferImps(jsonObject.has("enablemoneytransferimps") ? jsonObject.getBoolean("enablemoneytransferimps") : false);
                    session.setEnableDthConnection(jsonObject.has("enabledthconnection") ? jsonObject.getBoolean("enabledthconnection") : false);
                    session.setEnableBusBooking(jsonObject.has("enablebusbooking") ? jsonObject.getBoolean("enablebusbooking") : false);
                    session.setEnableUtilities(jsonObject.has("enableutilities") ? jsonObject.getBoolean("enableutilities") : false);
                    session.setEnableMatm(jsonObject.has("enablemicroatm") ? jsonObject.getBoolean("enablemicroatm") : false);
                    session.setEnableAeps(jsonObject.has("enableaeps") ? jsonObject.getBoolean("enableaeps") : false);
                    session.setEnableAadhaarPay(jsonObject.has("enableaadhaarpay") ? jsonObject.getBoolean("enableaadhaarpay") : false);
                    session.setEnableHotel(jsonObject.has("enablehotel") ? jsonObject.getBoolean("enablehotel") : false);
                    session.setEnableFlight(jsonObject.has("enableflight") ? jsonObject.getBoolean("enableflight") : false);
                    session.setEnableLandline(jsonObject.has("enablelandline") ? jsonObject.getBoolean("enablelandline") : false);
                    session.setEnableWater(jsonObject.has("enablewaterbill") ? jsonObject.getBoolean("enablewaterbill") : false);
                    session.setEnablePanCardApplication(jsonObject.has("enablepancardapplication") ? jsonObject.getBoolean("enablepancardapplication") : false);
                    session.setEnableJioPhoneBooking(jsonObject.has("enablejiophonebooking") ? jsonObject.getBoolean("enablejiophonebooking") : false);
                    session.setEnableBroadband(jsonObject.has("enablebroadband") ? jsonObject.getBoolean("enablebroadband") : false);
                    session.setEnableTrain(jsonObject.has("enabletrain") ? jsonObject.getBoolean("enabletrain") : false);
                    session.setEnableTrafficChallan(jsonObject.has("enabletrafficchallan") ? jsonObject.getBoolean("enabletrafficchallan") : false);
                    session.setEnableFastag(jsonObject.has("enablefastag") ? jsonObject.getBoolean("enablefastag") : false);
                    session.setEnableWallet(jsonObject.has("enablewalletrecharge") ? jsonObject.getBoolean("enablewalletrecharge") : false);
                    session.setEnableGiftingSolutions(jsonObject.has("enablegiftingsolutions") ? jsonObject.getBoolean("enablegiftingsolutions") : false);
                    session.setEnableDmrNepal(jsonObject.has("enabledmrnepal") ? jsonObject.getBoolean("enabledmrnepal") : false);
                    // The profile text fields from here on default to "" when absent, so readers
                    // cannot tell an absent key from an empty value.
                    session.setFirstName(jsonObject.has("firstname") ? jsonObject.getString("firstname") : "");
                    session.setMiddleName(jsonObject.has("middlename") ? jsonObject.getString("middlename") : "");
                    session.setLastName(jsonObject.has("lastname") ? jsonObject.getString("lastname") : "");
                    session.setOutletName(jsonObject.has("outletname") ? jsonObject.getString("outletname") : "");
                    session.setEmail(jsonObject.has("email") ? jsonObject.getString("email") : "");
                    session.setDob(jsonObject.has("dob") ? jsonObject.getString("dob") : "");
                    session.setAddress(jsonObject.has("address") ? jsonObject.getString("address") : "");
                    session.setPincode(jsonObject.has("pincode") ? jsonObject.getString("pincode") : "");
                    session.setTaluk(jsonObject.has("taluk") ? jsonObject.getString("taluk") : "");
                    session.setDistrict(jsonObject.has("district") ? jsonObject.getString("district") : "");
                    session.setCity(jsonObject.has("city") ? jsonObject.getString("city") : "");
                    session.setState(jsonObject.has("state") ? jsonObject.getString("state") : "");
                    // The role string is copied as given. This method does not compare it against
                    // any fixed set of roles.
                    session.setUserRole(jsonObject.has("role") ? jsonObject.getString("role") : "");

                    // Read under the key allowupdatepaymentrequests, which is different from
                    // allowrequestpayment read above for the payment-request menu.
                    session.setUserPaymentRequestEnabled(jsonObject.has("allowupdatepaymentrequests") ? jsonObject.getBoolean("allowupdatepaymentrequests") : false);

                    // Unlike the fields around it, lastrecharge has no presence check: a missing
                    // key or a non-object value throws JSONException, and the listener gets ERROR
                    // with the earlier setters already applied. Inside the nested object, each key
                    // falls back to "".
                    JSONObject lastRecharge = jsonObject.getJSONObject("lastrecharge");
                    session.setLastRechargeProviderName(lastRecharge.has("providername") ? lastRecharge.getString("providername") : "");
                    session.setLastRechargeMobileNumber(lastRecharge.has("mn") ? lastRecharge.getString("mn") : "");
                    session.setLastRechargeAmount(lastRecharge.has("amt") ? lastRecharge.getString("amt") : "");
                    session.setLastRechargeTimestamp(lastRecharge.has("timestamp") ? lastRecharge.getString("timestamp") : "");
                    session.setLastRechargeStatus(lastRecharge.has("status") ? lastRecharge.getString("status") : "");

                    // The notices key must be present and hold a JSON array, or JSONException is
                    // thrown. The array is stored as its JSON text, for example "[]" when there
                    // are no notices.
                    session.setNotices(String.valueOf(jsonObject.getJSONArray("notices")));

                    // The background path is stored whether or not showbackground is true. Readers
                    // decide whether to use it.
                    session.setShowBackground(jsonObject.has("showbackground") ? jsonObject.getBoolean("showbackground") : false);
                    session.setBackgroundImagePath(jsonObject.has("backgroundimagepath") ? jsonObject.getString("backgroundimagepath") : "");
                    session.setEnableClareImps(jsonObject.has("enableclareimps") ? jsonObject.getBoolean("enableclareimps") : false);

                    // Flags that say whether each service keeps its own balance. The first is read
                    // from separatedmrbalance but stored through setDmrEnabled.
                    session.setDmrEnabled(jsonObject.has("separatedmrbalance") ? jsonObject.getBoolean("separatedmrbalance") : false);
                    session.setSeparatePostpaidBalance(jsonObject.has("separatepostpaidbalance") ? jsonObject.getBoolean("separatepostpaidbalance") : false);
                    session.setSeparateElectricityBalance(jsonObject.has("separateelectricitybalance") ? jsonObject.getBoolean("separateelectricitybalance") : false);
                    session.setSeparateGasBalance(jsonObject.has("separategasbalance") ? jsonObject.getBoolean("separategasbalance") : false);
                    session.setSeparateInsuranceBalance(jsonObject.has("separateinsurancebalance") ? jsonObject.getBoolean("separateinsurancebalance") : false);
                    session.setSeparateBusBookingBalance(jsonObject.has("separatebusbookingbalance") ? jsonObject.getBoolean("separatebusbookingbalance") : false);
                    session.setSeparateHotelBookingBalance(jsonObject.has("separatehotelbookingbalance") ? jsonObject.getBoolean("separatehotelbookingbalance") : false);
                    session.setSeparateEcommerceBalance(jsonObject.has("separateecommercebalance") ? jsonObject.getBoolean("separateecommercebalance") : false);
                    session.setSeparateUtilitiesBalance(jsonObject.has("separateutilitiesbalance") ? jsonObject.getBoolean("separateutilitiesbalance") : false);
                    session.setSeparateAntivirusBalance(jsonObject.has("separateantivirusbalance") ? jsonObject.getBoolean("separateantivirusbalance") : false);
                    session.setSeparateDthConBalance(jsonObject.has("separatedthconbalance") ? jsonObject.getBoolean("separatedthconbalance") : false);
                    session.setSeparateBroadbandBalance(jsonObject.has("separatebroadbandbalance") ? jsonObject.getBoolean("separatebroadbandbalance") : false);
                    session.setSeparateWaterBillBalance(jsonObject.has("separatewaterbillbalance") ? jsonObject.getBoolean("separatewaterbillbalance") : false);
                    session.setSeparateLandlineBalance(jsonObject.has("separatelandlinebalance") ? jsonObject.getBoolean("separatelandlinebalance") : false);

                    // Icon path is copied as a plain string with no URL building; any base address
                    // is applied elsewhere.
                    session.setIconPath(jsonObject.has("iconpath") ? jsonObject.getString("iconpath") : "");

                    session.setEnableEkoService(jsonObject.has("enableekoimps") ? jsonObject.getBoolean("enableekoimps") : false);

                    session.setConsumerNumberEnabled(jsonObject.has("showcustomermobileinelectricity") ? jsonObject.getBoolean("showcustomermobileinelectricity") : false);
                    // Unlike its neighbours, this one is read with getString and defaults to the
                    // text "false". Android's org.json getString turns a JSON boolean true into
                    // the text "true", so readers must compare strings rather than booleans.
                    session.setEnableDownline(jsonObject.has("enablemembers") ? jsonObject.getString("enablemembers") : "false");
                    session.setEnableSDealer(jsonObject.has("enablesdealer") ? jsonObject.getBoolean("enablesdealer") : false);
                    session.setEnableMDealerList(jsonObject.has("enablemdealer") ? jsonObject.getBoolean("enablemdealer") : false);
                    session.setEnableDealerList(jsonObject.has("enabledealer") ? jsonObject.getBoolean("enabledealer") : false);
                    session.setEnableVendorList(jsonObject.has("enablevendor") ? jsonObject.getBoolean("enablevendor") : false);
                    session.setEnableApiMember(jsonObject.has("enableapimember") ? jsonObject.getBoolean("enableapimember") : false);

                    // Identity and bank values are copied verbatim, each defaulting to "". Note
                    // the keys BankAccountNumber, BankName and IFSCODE use upper case, unlike the
                    // rest of this response.
                    session.setAadhaarNumber(jsonObject.has("aadhaarnumber") ? jsonObject.getString("aadhaarnumber") : "");
                    session.setPanCard(jsonObject.has("pancard") ? jsonObject.getString("pancard") : "");
                    session.setGstin(jsonObject.has("gstin") ? jsonObject.getString("gstin") : "");
                    session.setVoterIdNumber(jsonObject.has("voteridnumber") ? jsonObject.getString("voteridnumber") : "");
                    session.setBankAccountNumber(jsonObject.has("BankAccountNumber") ? jsonObject.getString("BankAccountNumber") : "");
                    session.setBankName(jsonObject.has("BankName") ? jsonObject.getString("BankName") : "");
                    session.setIfscCode(jsonObject.has("IFSCODE") ? jsonObject.getString("IFSCODE") : "");

                    // Stored file paths, copied as strings. The matching verified flags follow,
                    // each defaulting to false.
                    session.setAadhaarFilePath(jsonObject.has("aadhaarfilepath") ? jsonObject.getString("aadhaarfilepath") : "");
                    session.setPanCardFilePath(jsonObject.has("pancardfilepath") ? jsonObject.getString("pancardfilepath") : "");

                    session.setAadharVerified(jsonObject.has("isaadharverified") ? jsonObject.getBoolean("isaadharverified") : false);
                    session.setPanCardVerified(jsonObject.has("ispancardverified") ? jsonObject.getBoolean("ispancardverified") : false);
                    session.setGstinVerified(jsonObject.has("isgstinverified") ? jsonObject.getBoolean("isgstinverified") : false);

                    // Package identifiers for each downline level are stored as strings. Several
                    // setters use names that differ from their JSON keys, for example
                    // downlineretailerpackage goes to setVendorId.
                    session.setMasterDealerId(jsonObject.has("downlinemasterdistpackage") ? jsonObject.getString("downlinemasterdistpackage") : "");
                    session.setDealerId(jsonObject.has("downlinedistributorpackage") ? jsonObject.getString("downlinedistributorpackage") : "");
                    session.setVendorId(jsonObject.has("downlineretailerpackage") ? jsonObject.getString("downlineretailerpackage") : "");
                    session.setDownlineMemberPackage(jsonObject.has("downlinememberpackage") ? jsonObject.getString("downlinememberpackage") : "");
                    session.setDownlineSuperDistributorPackage(jsonObject.has("downlinesuperdistributorpackage") ? jsonObject.getString("downlinesuperdistributorpackage") : "");
                    session.setEnableTranserveDmr(jsonObject.has("enabletranservedmr") ? jsonObject.getBoolean("enabletranservedmr") : false);

                    // Transaction counters are kept as strings defaulting to "", not "0". A reader
                    // that parses them must handle the empty case.
                    session.setTotalSuccess(jsonObject.has("totalsuccess") ? jsonObject.getString("totalsuccess") : "");
                    session.setTotalFailed(jsonObject.has("totalfailed") ? jsonObject.getString("totalfailed") : "");
                    session.setTotalPending(jsonObject.has("totalpending") ? jsonObject.getString("totalpending") : "");
                    session.setTotalRefund(jsonObject.has("totalrefund") ? jsonObject.getString("totalrefund") : "");

                    // enablecredit is stored through setEnableCrDr. The DMR variant flags that
                    // follow default to false.
                    session.setEnableCrDr(jsonObject.has("enablecredit") ? jsonObject.getBoolean("enablecredit") : false);
                    session.setEnableIpayDmr(jsonObject.has("enableinstantpaydmr") ? jsonObject.getBoolean("enableinstantpaydmr") : false);
                    session.setEnableDmr6(jsonObject.has("enabledmr6") ? jsonObject.getBoolean("enabledmr6") : false);

                    // Sale target, total and remaining are copied independently as strings; this
                    // code does not compute the remaining value from the other two.
                    session.setEnableSaleTarget(jsonObject.has("enablesaletarget") ? jsonObject.getBoolean("enablesaletarget") : false);
                    session.setSaleTarget(jsonObject.has("saletarget") ? jsonObject.getString("saletarget") : "");
                    session.setTotalSales(jsonObject.has("totalsales") ? jsonObject.getString("totalsales") : "");
                    session.setRemainingTarget(jsonObject.has("remainingtarget") ? jsonObject.getString("remainingtarget") : "");

                    // Billing target fields follow the same pattern as the sale target block, each
                    // read and stored separately.
                    session.setEnableBillingTarget(jsonObject.has("enablebillingtarget") ? jsonObject.getBoolean("enablebillingtarget") : false);
                    session.setEnableBtIncentive(jsonObject.has("enablebtincentive") ? jsonObject.getBoolean("enablebtincentive") : false);
                    session.setBillingTarget(jsonObject.has("billingtarget") ? jsonObject.getString("billingtarget") : "");
                    session.setTotalBilling(jsonObject.has("totalbilling") ? jsonObject.getString("totalbilling") : "");
                    session.setRemainingBillingTarget(jsonObject.has("remainingbillingtarget") ? jsonObject.getString("remainingbillingtarget") : "");
                    session.setEnableKyc(jsonObject.has("enablekyc") ? jsonObject.getBoolean("enablekyc") : false);

                    // The KYC remark is read under kycremark but stored with setKycReason. The kyc
                    // key is stored as a settings string without parsing.
                    session.setKycStatus(jsonObject.has("kycstatus") ? jsonObject.getString("kycstatus") : "");
                    session.setKycReason(jsonObject.has("kycremark") ? jsonObject.getString("kycremark") : "");
                    session.setKycSettings(jsonObject.has("kyc") ? jsonObject.getString("kyc") : "");

                    // Copied as plain strings into the session, each empty when absent.
                    session.setUtiUsername(jsonObject.has("utiusername") ? jsonObject.getString("utiusername") : "");
                    session.setUtiPassword(jsonObject.has("utipassword") ? jsonObject.getString("utipassword") : "");

                    // ipayoutletid is stored through setOutletId.
                    session.setOutletId(jsonObject.has("ipayoutletid") ? jsonObject.getString("ipayoutletid") : "");
                    session.setEnableBulkImps(jsonObject.has("enablebulkimps") ? jsonObject.getBoolean("enablebulkimps") : false);
                    session.setEnableQRecharge(jsonObject.has("enableqrecharge") ? jsonObject.getBoolean("enableqrecharge") : false);
                    // The only integer field in the response. getInt also accepts a numeric
                    // string, absent means 0, and a value that cannot be read as a number throws
                    // JSONException and ends the copy.
                    session.setQRechargeCount(jsonObject.has("qrechargecount") ? jsonObject.getInt("qrechargecount") : 0);
                    session.setPanCardBookingOpCode(jsonObject.has("pancardbookingopcode") ? jsonObject.getString("pancardbookingopcode") : "");
                    session.setPanCardBookingAmount(jsonObject.has("pancardbookingamount") ? jsonObject.getString("pancardbookingamount") : "");
                    session.setJioPhoneBookingOpCode(jsonObject.has("jiophonebookingopcode") ? jsonObject.getString("jiophonebookingopcode") : "");
                    session.setJioPhoneBookingAmount(jsonObject.has("jiophonebookingamount") ? jsonObject.getString("jiophonebookingamount") : "");
                    // Menu and wallet display names come from the server. Each defaults to ""
                    // rather than a built-in label.
                    session.setVendorMenuName(jsonObject.has("vendormenuname") ? jsonObject.getString("vendormenuname") : "");
                    session.setDealerMenuName(jsonObject.has("dealermenuname") ? jsonObject.getString("dealermenuname") : "");
                    session.setMDealerMenuName(jsonObject.has("mdealermenuname") ? jsonObject.getString("mdealermenuname") : "");
                    session.setSDealerMenuName(jsonObject.has("sdealermenuname") ? jsonObject.getString("sdealermenuname") : "");
                    session.setApiMemberMenuName(jsonObject.has("apimembermenuname") ? jsonObject.getString("apimembermenuname") : "");
                    session.setMemberMenuName(jsonObject.has("membermenuname") ? jsonObject.getString("membermenuname") : "");
                    session.setMainWalletName(jsonObject.has("mainwalletname") ? jsonObject.getString("mainwalletname") : "");
                    session.setDmrWalletName(jsonObject.has("dmrwalletname") ? jsonObject.getString("dmrwalletname") : "");
                    session.setCommWalletName(jsonObject.has("commwalletname") ? jsonObject.getString("commwalletname") : "");
                    // Boolean settings for moving balance between wallets and for plan lookup,
                    // both off when absent.
                    session.setEnableMoveWalletDmrToMain(jsonObject.has("enablemovewalletdmrtomain") ? jsonObject.getBoolean("enablemovewalletdmrtomain") : false);
                    session.setEnableMPlan(jsonObject.has("enablemplan") ? jsonObject.getBoolean("enablemplan") : false);
                    // The six taip and taiv fields and their ataip and ataiv counterparts are
                    // copied verbatim as strings, each defaulting to "".
                    session.setTaip1(jsonObject.has("taip1") ? jsonObject.getString("taip1") : "");
                    session.setTaip2(jsonObject.has("taip2") ? jsonObject.getString("taip2") : "");
                    session.setTaip3(jsonObject.has("taip3") ? jsonObject.getString("taip3") : "");
                    session.setTaiv1(jsonObject.has("taiv1") ? jsonObject.getString("taiv1") : "");
                    session.setTaiv2(jsonObject.has("taiv2") ? jsonObject.getString("taiv2") : "");
                    session.setTaiv3(jsonObject.has("taiv3") ? jsonObject.getString("taiv3") : "");
                    session.setAtaip1(jsonObject.has("ataip1") ? jsonObject.getString("ataip1") : "");
                    session.setAtaip2(jsonObject.has("ataip2") ? jsonObject.getString("ataip2") : "");
                    session.setAtaip3(jsonObject.has("ataip3") ? jsonObject.getString("ataip3") : "");
                    session.setAtaiv1(jsonObject.has("ataiv1") ? jsonObject.getString("ataiv1") : "");
                    session.setAtaiv2(jsonObject.has("ataiv2") ? jsonObject.getString("ataiv2") : "");
                    session.setAtaiv3(jsonObject.has("ataiv3") ? jsonObject.getString("ataiv3") : "");
                    // iscreatedbyadmin is a boolean, while Remarks uses a capitalised key and is
                    // stored as text.
                    session.setCreatedByAdmin(jsonObject.has("iscreatedbyadmin") ? jsonObject.getBoolean("iscreatedbyadmin") : false);
                    session.setRemarks(jsonObject.has("Remarks") ? jsonObject.getString("Remarks") : "");
                    session.setEnableAepsSettlement(jsonObject.has("enableaepssettlement") ? jsonObject.getBoolean("enableaepssettlement") : false);
                    session.setEnableEkoSettlement(jsonObject.has("enableekosettlement") ? jsonObject.getBoolean("enableekosettlement") : false);
                    session.setEnablePaysprintSettlement(jsonObject.has("enablepaysprintsettlement") ? jsonObject.getBoolean("enablepaysprintsettlement") : false);
                    session.setShowQrCode(jsonObject.has("showqrcode") ? jsonObject.getBoolean("showqrcode") : false);

                    // Payment-gateway limits pgmaxamt and pgminamt are stored as strings under
                    // setMaxAmount and setMinAmount. The main and secondary gateway flags come
                    // from enablepgmain and enablepgdmr.
                    session.setEnablePg(jsonObject.has("enablepg") ? jsonObject.getBoolean("enablepg") : false);
                    session.setMaxAmount(jsonObject.has("pgmaxamt") ? jsonObject.getString("pgmaxamt") : "");
                    session.setMinAmount(jsonObject.has("pgminamt") ? jsonObject.getString("pgminamt") : "");
                    session.setEnableGateway(jsonObject.has("enablepgmain") ? jsonObject.getBoolean("enablepgmain") : false);
                    session.setEnableSecondaryGateway(jsonObject.has("enablepgdmr") ? jsonObject.getBoolean("enablepgdmr") : false);

                    // UPI limits are strings that default to "". enableupinative is stored through
                    // setEnableUpiQr.
                    session.setPgUpiNativeMinAmt(jsonObject.has("pgupinativeminamt") ? jsonObject.getString("pgupinativeminamt") : "");
                    session.setPgUpiNativeMaxAmt(jsonObject.has("pgupinativemaxamt") ? jsonObject.getString("pgupinativemaxamt") : "");
                    session.setEnableUpiQr(jsonObject.has("enableupinative") ? jsonObject.getBoolean("enableupinative") : false);
                    session.setEnablePgUpiNativeMain(jsonObject.has("enablepgupinativemain") ? jsonObject.getBoolean("enablepgupinativemain") : false);
                    session.setEnablePgUpiNativeDmr(jsonObject.has("enablepgupinativedmr") ? jsonObject.getBoolean("enablepgupinativedmr") : false);
                    // One of the few non-empty string defaults: when defaultpaymentmode is absent
                    // the session uses "wallet".
                    session.setPaymentMode(jsonObject.has("defaultpaymentmode")?jsonObject.getString("defaultpaymentmode") : "wallet");
                    // Token and user id are stored as given. Only apiToken, set further down,
                    // depends on otpstatus.
                    session.setBulkPayToken(jsonObject.has("bulkpaytoken")?jsonObject.getString("bulkpaytoken") : "");
                    session.setUserId(jsonObject.has("userid")?jsonObject.getString("userid") : "");
                    // Another long run of enable flags, each false when its key is absent.
                    session.setEnableScanToPay(jsonObject.has("enablescantopay")?jsonObject.getBoolean("enablescantopay") : false);
                    session.setEnableWalletToWalletTransfer(jsonObject.has("enablewallettowallettransfer")?jsonObject.getBoolean("enablewallettowallettransfer") : false);
                    session.setEnableOfferCheck(jsonObject.has("enableoffercheck")?jsonObject.getBoolean("enableoffercheck") : false);
                    session.setEnableEcommerce(jsonObject.has("enableecommerce")?jsonObject.getBoolean("enableecommerce") : false);
                    session.setEnableSlPrepaid(jsonObject.has("enableslprepaid")?jsonObject.getBoolean("enableslprepaid") : false);
                    session.setEnableSlPostpaid(jsonObject.has("enableslpostpaid")?jsonObject.getBoolean("enableslpostpaid") : false);
                    session.setEnableSlUtility(jsonObject.has("enableslutility")?jsonObject.getBoolean("enableslutility") : false);
                    session.setEnableSlBanking(jsonObject.has("enableslbanking")?jsonObject.getBoolean("enableslbanking") : false);
                    session.setEnableCableTv(jsonObject.has("enablecabletv")?jsonObject.getBoolean("enablecabletv") : false);
                    session.setEnableClubs(jsonObject.has("enableclubsandassociations")?jsonObject.getBoolean("enableclubsandassociations") : false);
                    session.setEnableCreditCard(jsonObject.has("enablecreditcard")?jsonObject.getBoolean("enablecreditcard") : false);
                    session.setEnableEducationFees(jsonObject.has("enableeducationfees")?jsonObject.getBoolean("enableeducationfees") : false);
                    session.setEnableHealthInsurance(jsonObject.has("enablehealthinsurance")?jsonObject.getBoolean("enablehealthinsurance") : false);
                    session.setEnableHospital(jsonObject.has("enablehospital")?jsonObject.getBoolean("enablehospital") : false);
                    session.setEnableHousingSociety(jsonObject.has("enablehousingsociety")?jsonObject.getBoolean("enablehousingsociety") : false);
                    session.setEnableLifeInsurance(jsonObject.has("enablelifeinsurance")?jsonObject.getBoolean("enablelifeinsurance") : false);
                    session.setEnableLpgGas(jsonObject.has("enablelpggas")?jsonObject.getBoolean("enablelpggas") : false);
                    session.setEnableMunicipalServices(jsonObject.has("enablemunicipalservices")?jsonObject.getBoolean("enablemunicipalservices") : false);
                    session.setEnableMunicipalTaxes(jsonObject.has("enablemunicipaltaxes")?jsonObject.getBoolean("enablemunicipaltaxes") : false);
                    session.setEnableMutualFund(jsonObject.has("enablemutualfund")?jsonObject.getBoolean("enablemutualfund") : false);
                    session.setEnableSubscriptionFees(jsonObject.has("enablesubscriptionfees")?jsonObject.getBoolean("enablesubscriptionfees") : false);
                    session.setEnableNationalPension(jsonObject.has("enablenationalpensionsystem")?jsonObject.getBoolean("enablenationalpensionsystem") : false);
                    session.setEnableNcmcRecharge(jsonObject.has("enablencmcrecharge")?jsonObject.getBoolean("enablencmcrecharge") : false);
                    session.setEnablePrepaidMeter(jsonObject.has("enableprepaidmeter")?jsonObject.getBoolean("enableprepaidmeter") : false);
                    session.setEnableRecurringDeposit(jsonObject.has("enablerecurringdeposit")?jsonObject.getBoolean("enablerecurringdeposit") : false);
                    session.setEnableRental(jsonObject.has("enablerental")?jsonObject.getBoolean("enablerental") : false);
                    session.setEnableAntivirus(jsonObject.has("enableantivirus")?jsonObject.getBoolean("enableantivirus") : false);
                    session.setEnableLoanRepayment(jsonObject.has("enableloan")?jsonObject.getBoolean("enableloan") : false);
                    // filesdomain is stored as the session base URL. When absent it becomes "", so
                    // any path joined to it stays relative.
                    session.setBaseUrl(jsonObject.has("filesdomain")?jsonObject.getString("filesdomain") : "");
                    // Provider login values are copied as strings, and the provider AEPS enable
                    // flags follow, each false when absent.
                    session.setFingpayMerchantLoginPin(jsonObject.has("fingpay_merchantLoginPin")?jsonObject.getString("fingpay_merchantLoginPin") : "");
                    session.setValidateAepsSettlementAmt(jsonObject.has("validateaepssettlementamt")?jsonObject.getBoolean("validateaepssettlementamt") : false);
                    session.setEnableIpayAeps(jsonObject.has("enableipayaeps")?jsonObject.getBoolean("enableipayaeps") : false);
                    session.setEnableFingpayAeps(jsonObject.has("enablefingpayaeps")?jsonObject.getBoolean("enablefingpayaeps") : false);
                    session.setEnableEzypayAeps(jsonObject.has("enableezypayaeps")?jsonObject.getBoolean("enableezypayaeps") : false);
                    // Four provider values are stored as strings, each empty when absent.
                    session.setEzypayAuthId(jsonObject.has("ezypayauthid")?jsonObject.getString("ezypayauthid") : "");
                    session.setEzypayMerchantId(jsonObject.has("ezypaymerchantid")?jsonObject.getString("ezypaymerchantid") : "");
                    session.setEzypayRetailerId(jsonObject.has("ezypayretailerid")?jsonObject.getString("ezypayretailerid") : "");
                    session.setEzypayMpin(jsonObject.has("ezypaympin")?jsonObject.getString("ezypaympin") : "");
                    session.setEnableEzypaySettlement(jsonObject.has("enableezypaysettlement")?jsonObject.getBoolean("enableezypaysettlement") : false);
                    session.setEnableRazorpayUpiIntent(jsonObject.has("enablerazorpayupiintent")?jsonObject.getBoolean("enablerazorpayupiintent") : false);
                    session.setEnableRazorpayPg(jsonObject.has("enablerazorpaypg")?jsonObject.getBoolean("enablerazorpaypg") : false);
                    // upinativeapi and clareinfotechupiapis are kept as raw strings. The second is
                    // stored through setLordaFenUpiApis, and its enable flag is read from
                    // enableclareinfotechupiapis.
                    session.setUpiNativeApi(jsonObject.has("upinativeapi")?jsonObject.getString("upinativeapi") : "");
                    session.setEnableLordaFenUpiApis(jsonObject.has("enableclareinfotechupiapis")?jsonObject.getBoolean("enableclareinfotechupiapis") : false);
                    session.setLordaFenUpiApis(jsonObject.has("clareinfotechupiapis")?jsonObject.getString("clareinfotechupiapis") : "");
                    session.setEnablePaytmUpiIntent(jsonObject.has("enablepaytmupiintent")?jsonObject.getBoolean("enablepaytmupiintent") : false);
                    session.setEnableIciciUpiIntent(jsonObject.has("enableiciciupiintent")?jsonObject.getBoolean("enableiciciupiintent") : false);
                    // KYC approval flags for several providers. Each is false unless the server
                    // sends true.
                    session.setIpayKycDone(jsonObject.has("isipaykycapproved")?jsonObject.getBoolean("isipaykycapproved") : false);
                    session.setFingpayKycApproved(jsonObject.has("isfingpaykycapproved")?jsonObject.getBoolean("isfingpaykycapproved") : false);
                    session.setEkoKycCompleted(jsonObject.has("isekokycapproved")?jsonObject.getBoolean("isekokycapproved") : false);
                    session.setEzypayKycApproved(jsonObject.has("isezypaykycapproved")?jsonObject.getBoolean("isezypaykycapproved") : false);
                    session.setMahagramKycApproved(jsonObject.has("ismahagramkycapproved")?jsonObject.getBoolean("ismahagramkycapproved") : false);
                    session.setPaysprintKycApproved(jsonObject.has("ispaysprintkycapproved")?jsonObject.getBoolean("ispaysprintkycapproved") : false);
                    session.setEnableQrLinking(jsonObject.has("enableqrlinking")?jsonObject.getBoolean("enableqrlinking") : false);
                    session.setEnableVoiceNotification(jsonObject.has("enablevoicenotification")?jsonObject.getBoolean("enablevoicenotification") : false);
                    // logview is stored with setLogViewEnabled. It does not change the debug
                    // logging in this class, which follows only ApiConfig.debugMode.
                    session.setLogViewEnabled(jsonObject.has("logview")?jsonObject.getBoolean("logview") : false);
                    session.setEnableCashfreeAutoCollect(jsonObject.has("enablecashfreeautocollect")?jsonObject.getBoolean("enablecashfreeautocollect") : false);
                    session.setEnableMerchantUpiGateway(jsonObject.has("enablemerchantupigateway")?jsonObject.getBoolean("enablemerchantupigateway") : false);
                    session.setPlanApiName(jsonObject.has("planapiname")?jsonObject.getString("planapiname") : "");
                    session.setReferralTitle(jsonObject.has("referraltitle")?jsonObject.getString("referraltitle") : "");
                    // referralsteps defaults to "[]" rather than "", so a reader that parses it as
                    // a JSON array gets an empty array instead of a parse error.
                    session.setReferralSteps(jsonObject.has("referralsteps")?jsonObject.getString("referralsteps") : "[]");
                    session.setReferralNotes(jsonObject.has("referralnotes")?jsonObject.getString("referralnotes") : "");
                    // The referral code is read from the key spelled referalcode, as it stands.
                    session.setReferralCode(jsonObject.has("referalcode")?jsonObject.getString("referalcode") : "");
                    session.setReferralMessage(jsonObject.has("referralmessage")?jsonObject.getString("referralmessage") : "");
                    // Merchant key and salt are copied as strings and stored in the session like
                    // every other field.
                    session.setPayuMerchantKey(jsonObject.has("payumerchantkey")?jsonObject.getString("payumerchantkey") : "");
                    session.setPayuMerchantSalt(jsonObject.has("payumerchantsalt")?jsonObject.getString("payumerchantsalt") : "");
                    // Verification and account-setup flags. createpin and editemail are stored as
                    // booleans, false when absent.
                    session.setEmailVerified(jsonObject.has("isemailverified")?jsonObject.getBoolean("isemailverified") : false);
                    session.setMobileVerified(jsonObject.has("ismobileverified")?jsonObject.getBoolean("ismobileverified") : false);
                    session.setEnableQrAutoSettlement(jsonObject.has("enableqrautosettlement")?jsonObject.getBoolean("enableqrautosettlement") : false);
                    session.setCreatePin(jsonObject.has("createpin")?jsonObject.getBoolean("createpin") : false);
                    session.setEditEmail(jsonObject.has("editemail")?jsonObject.getBoolean("editemail") : false);
                    // Flags that say whether KYC is required before using a DMR variant, each
                    // false when absent.
                    session.setIpayKycRequired(jsonObject.has("ipaydmrkycmandatory")?jsonObject.getBoolean("ipaydmrkycmandatory") : false);
                    session.setDmr6KycMandatory(jsonObject.has("dmr6kycmandatory")?jsonObject.getBoolean("dmr6kycmandatory") : false);
                    session.setEnablePaysprintAeps(jsonObject.has("enablepaysprintaeps")?jsonObject.getBoolean("enablepaysprintaeps") : false);
                    session.setEnableEkoAeps(jsonObject.has("enableekoaeps")?jsonObject.getBoolean("enableekoaeps") : false);
                    session.setEnablePaysprintDmt(jsonObject.has("enablepaysprintdmt")?jsonObject.getBoolean("enablepaysprintdmt") : false);
                    session.setEnablePaysprintMatm(jsonObject.has("enablepaysprintmatm")?jsonObject.getBoolean("enablepaysprintmatm") : false);
                    session.setEnableVpaVerification(jsonObject.has("enablevpaverification")?jsonObject.getBoolean("enablevpaverification") : false);
                    session.setScanToPayOpCode(jsonObject.has("scantopayopcode")?jsonObject.getString("scantopayopcode") : "");
                    // enableverifications is stored first, followed by one flag for each
                    // verification type. Each flag is read independently, and this code does not
                    // combine them.
                    session.setEnableVerifications(jsonObject.has("enableverifications")?jsonObject.getBoolean("enableverifications") : false);
                    session.setEnableAadhaarVerify(jsonObject.has("enableaadhaarverify")?jsonObject.getBoolean("enableaadhaarverify") : false);
                    session.setEnablePanVerify(jsonObject.has("enablepanverify")?jsonObject.getBoolean("enablepanverify") : false);
                    session.setEnableVoterIdVerify(jsonObject.has("enablevoteridverify")?jsonObject.getBoolean("enablevoteridverify") : false);
                    session.setEnableDlVerify(jsonObject.has("enabledlverify")?jsonObject.getBoolean("enabledlverify") : false);
                    session.setEnablePassportVerify(jsonObject.has("enablepassportverify")?jsonObject.getBoolean("enablepassportverify") : false);
                    session.setEnableRcVerify(jsonObject.has("enablercverify")?jsonObject.getBoolean("enablercverify") : false);
                    session.setEnableBankAcVerify(jsonObject.has("enablebankacverify")?jsonObject.getBoolean("enablebankacverify") : false);
                    session.setEnableVpaVerify(jsonObject.has("enablevpaverify")?jsonObject.getBoolean("enablevpaverify") : false);
                    session.setEnableUdyogAadhaarVerify(jsonObject.has("enableudyogaadhaarverify")?jsonObject.getBoolean("enableudyogaadhaarverify") : false);
                    session.setEnableGstinVerify(jsonObject.has("enablegstinverify")?jsonObject.getBoolean("enablegstinverify") : false);
                    session.setEnableCompanyVerify(jsonObject.has("enablecompanyverify")?jsonObject.getBoolean("enablecompanyverify") : false);
                    session.setEnableDinVerify(jsonObject.has("enabledinverify")?jsonObject.getBoolean("enabledinverify") : false);
                    session.setEnableAadhaarDemographicVerify(jsonObject.has("enableaadhaardemographicverify")?jsonObject.getBoolean("enableaadhaardemographicverify") : false);
                    session.setEnableCompanySearch(jsonObject.has("enablecompanysearch")?jsonObject.getBoolean("enablecompanysearch") : false);
                    session.setEnableAadhaarPanLinkVerify(jsonObject.has("enableaadhaarpanlinkverify")?jsonObject.getBoolean("enableaadhaarpanlinkverify") : false);
                    session.setEnableSearchGstinByPan(jsonObject.has("enablesearchgstinbypan")?jsonObject.getBoolean("enablesearchgstinbypan") : false);
                    session.setEnableSearchIfsc(jsonObject.has("enablesearchifsc")?jsonObject.getBoolean("enablesearchifsc") : false);
                    session.setEnableCardBinVerify(jsonObject.has("enablecardbinverify")?jsonObject.getBoolean("enablecardbinverify") : false);
                    // Two-factor flags for each provider and flow. The clareinfotech keys are
                    // stored through the LordaFen setters.
                    session.setEnableAeps2faIpay(jsonObject.has("enableaeps2faipay")?jsonObject.getBoolean("enableaeps2faipay") : false);
                    session.setEnableAp2faIpay(jsonObject.has("enableap2faipay")?jsonObject.getBoolean("enableap2faipay") : false);
                    session.setEnableAeps2faFingpay(jsonObject.has("enableaeps2fafingpay")?jsonObject.getBoolean("enableaeps2fafingpay") : false);
                    session.setEnableAp2faFingpay(jsonObject.has("enableap2fafingpay")?jsonObject.getBoolean("enableap2fafingpay") : false);
                    session.setEnableAeps2faEko(jsonObject.has("enableaeps2faeko")?jsonObject.getBoolean("enableaeps2faeko") : false);
                    session.setEnableAp2faEko(jsonObject.has("enableap2faeko")?jsonObject.getBoolean("enableap2faeko") : false);
                    session.setEnableEkoAepsEkycOtp(jsonObject.has("enableekoaepsekycotp")?jsonObject.getBoolean("enableekoaepsekycotp") : false);
                    session.setEnableEkoAepsEkyc(jsonObject.has("enableekoaepsekyc")?jsonObject.getBoolean("enableekoaepsekyc") : false);
                    session.setEnableEkoAepsDaily2fa(jsonObject.has("enableekoaepsdaily2fa")?jsonObject.getBoolean("enableekoaepsdaily2fa") : false);
                    session.setEnableEkoAepsTxn2fa(jsonObject.has("enableekoaepstxn2fa")?jsonObject.getBoolean("enableekoaepstxn2fa") : false);
                    session.setEnableAeps2faRegPaysprint(jsonObject.has("enableaeps2faregpaysprint")?jsonObject.getBoolean("enableaeps2faregpaysprint") : false);
                    session.setEnableAeps2faPaysprint(jsonObject.has("enableaeps2fapaysprint")?jsonObject.getBoolean("enableaeps2fapaysprint") : false);
                    session.setEnableAp2faPaysprint(jsonObject.has("enableap2fapaysprint")?jsonObject.getBoolean("enableap2fapaysprint") : false);
                    session.setEnablePaysprintAepsEkycOtp(jsonObject.has("enablepaysprintaepsekycotp")?jsonObject.getBoolean("enablepaysprintaepsekycotp") : false);
                    session.setEnablePaysprintAepsEkyc(jsonObject.has("enablepaysprintaepsekyc")?jsonObject.getBoolean("enablepaysprintaepsekyc") : false);
                    session.setEnableAeps2faLordaFen(jsonObject.has("enableaeps2faclareinfotech")?jsonObject.getBoolean("enableaeps2faclareinfotech") : false);
                    session.setEnableAp2faLordaFen(jsonObject.has("enableap2faclareinfotech")?jsonObject.getBoolean("enableap2faclareinfotech") : false);
                    session.setEnableLordaFenAepsEkycOtp(jsonObject.has("enableclareinfotechaepsekycotp")?jsonObject.getBoolean("enableclareinfotechaepsekycotp") : false);
                    session.setEnableLordaFenAepsEkyc(jsonObject.has("enableclareinfotechaepsekyc")?jsonObject.getBoolean("enableclareinfotechaepsekyc") : false);
                    session.setEnableYesBankAepsEkycOtp(jsonObject.has("enableyesbankaepsekycotp")?jsonObject.getBoolean("enableyesbankaepsekycotp") : false);
                    session.setEnableYesBankAepsEkyc(jsonObject.has("enableyesbankaepsekyc")?jsonObject.getBoolean("enableyesbankaepsekyc") : false);
                    // KYC requirement settings. kyccharge and kycchargemsg are strings and default
                    // to "" when absent.
                    session.setKycMandatory(jsonObject.has("kycmandatory")?jsonObject.getBoolean("kycmandatory") : false);
                    session.setEnableKycCharge(jsonObject.has("enablekyccharge")?jsonObject.getBoolean("enablekyccharge") : false);
                    session.setKycCharge(jsonObject.has("kyccharge")?jsonObject.getString("kyccharge") : "");
                    session.setKycChargeMsg(jsonObject.has("kycchargemsg")?jsonObject.getString("kycchargemsg") : "");
                    session.setDefaultKyc(jsonObject.has("defaultkyc")?jsonObject.getString("defaultkyc") : "");
                    // One flag for each KYC verification step, each false when its key is absent.
                    session.setEnableKycMobileVerify(jsonObject.has("enablekycmobileverify")?jsonObject.getBoolean("enablekycmobileverify") : false);
                    session.setEnableKycAadhaarVerify(jsonObject.has("enablekycaadhaarverify")?jsonObject.getBoolean("enablekycaadhaarverify") : false);
                    session.setEnableKycEmailVerify(jsonObject.has("enablekycemailverify")?jsonObject.getBoolean("enablekycemailverify") : false);
                    session.setEnableKycPanVerify(jsonObject.has("enablekycpanverify")?jsonObject.getBoolean("enablekycpanverify") : false);
                    session.setEnableKycGstinVerify(jsonObject.has("enablekycgstinverify")?jsonObject.getBoolean("enablekycgstinverify") : false);
                    session.setEnableKycBankAcVerify(jsonObject.has("enablekycbankacverify")?jsonObject.getBoolean("enablekycbankacverify") : false);
                    session.setEnableKycVoterIdVerify(jsonObject.has("enablekycvoteridverify")?jsonObject.getBoolean("enablekycvoteridverify") : false);
                    // Terms acceptance and the certificate and agreement URLs are stored as given,
                    // the URLs defaulting to "".
                    session.setTermsAccepted(jsonObject.has("istermsaccepted")?jsonObject.getBoolean("istermsaccepted") : false);
                    session.setCertificateUrl(jsonObject.has("certificateurl")?jsonObject.getString("certificateurl") : "");
                    session.setAgreementUrl(jsonObject.has("agreementurl")?jsonObject.getString("agreementurl") : "");
                    session.setEnableEkoGateway(jsonObject.has("enableekogateway")?jsonObject.getBoolean("enableekogateway") : false);
                    session.setEkoEkycApproved(jsonObject.has("ekoekycapproved")?jsonObject.getBoolean("ekoekycapproved") : false);
                    // Read under the key enablejustlickwhitelabel, as it stands. The URL on the
                    // next line comes from justclickwlurl.
                    session.setEnableJustClickWhiteLabel(jsonObject.has("enablejustlickwhitelabel")?jsonObject.getBoolean("enablejustlickwhitelabel") : false);
                    session.setJustClickWlUrl(jsonObject.has("justclickwlurl")?jsonObject.getString("justclickwlurl") : "");
                    session.setEnableAppLog(jsonObject.has("enableapplog")?jsonObject.getBoolean("enableapplog") : false);
                    session.setEnableDownlineTransactions(jsonObject.has("enabledownlinetransactions")?jsonObject.getBoolean("enabledownlinetransactions") : false);
                    session.setEnableSocialMediaIcons(jsonObject.has("enablesocialmediaicons")?jsonObject.getBoolean("enablesocialmediaicons") : false);
                    session.setEnableGooglePlayRecharge(jsonObject.has("enablegoogleplayrecharge")?jsonObject.getBoolean("enablegoogleplayrecharge") : false);
                    session.setEnablePlans(jsonObject.has("enableplans")?jsonObject.getBoolean("enableplans") : false);
                    // otpstatus is read with a presence check and stored, so the session holds
                    // false when the key is absent.
                    session.setOtpStatus(jsonObject.has("otpstatus") ? jsonObject.getBoolean("otpstatus") : false);
                    // Reads otpstatus again without a presence check: if the key is absent,
                    // getBoolean throws JSONException and the listener gets ERROR, even though
                    // every field above has already been stored.
                    if (jsonObject.getBoolean("otpstatus")) {
                        // When an OTP step is pending, the stored token is cleared. Until a later
                        // reply brings an apiToken, sendRequest with mode "1" sends an empty
                        // token.
                        session.setApiToken("");
                        listener.onResult(session.getStatusCode(), session.getStatus());
                    } else {
                        // Without a pending OTP, the token from this reply replaces the stored one
                        // and is sent by later mode "1" requests. An absent key stores "".
                        session.setApiToken(jsonObject.has("apiToken") ? jsonObject.getString("apiToken") : "");
                        // Both OTP branches pass on the session's status code and status, which
                        // were stored at the top of this method.
                        listener.onResult(session.getStatusCode(), session.getStatus());
                    }
                } else if (session.getStatusCode().equals("FAILED")) {
                    listener.onResult(session.getStatusCode(), session.getStatus());
                } else if (session.getStatusCode().equals("RLE")) {
                    listener.onResult(session.getStatusCode(), session.getStatus());
                } else {
                    listener.onResult("ERROR", response);
                }

            } else {
                // Reached for the sentinel bodies "null", "" and "[]". The body itself is passed
                // as the message.
                listener.onResult("ELSE", response);
            }
        } catch (Exception e) {
            // The exception's text goes to the listener. Crashlytics gets only the exception's
            // class name appended to lastRequestInfo, not its message.
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestInfo +" "+ e.getClass().getName()));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        // Runs after both success and failure paths, so in debug mode the raw body is always
        // logged last, including after an exception.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    /**
     * Stores the listener for the response, builds the parameters, and queues one POST to url
     * with this object as both success and error callback.
     */
    public void sendRequest(ResponseListener listener, String mode, String url, Map<String, String> params) {

        // Must be set before the request is queued, because both callbacks report to this field. A
        // later call replaces it even while this request is still pending.
        this.listener = listener;
        // "1" builds the parameters from the stored session instead of the given map
        if (mode.equals("1")) {
            params = new HashMap<>();
            // The token comes from the session and is empty after an OTP reply or before any
            // successful login. IP and registration id are read from the session in the same way.
            params.put(ApiConfig.apiTokenKey, session.getApiToken());
            params.put(ApiConfig.ipKey, session.getIp());
            params.put(ApiConfig.regIdKey, session.getRegId());
            params.put(ApiConfig.versionKey, ApiConfig.appVersion);
            // Manufacturer and model are joined with one space, so manufacturer "M" and model "X1"
            // become "M X1".
            params.put(ApiConfig.deviceNameKey, Build.MANUFACTURER + " " + Build.MODEL);
            params.put(ApiConfig.typeKey, "android");
            // The format parameter is set to the value of ApiConfig.jsonKey. Note that with mode
            // "1", any map the caller passed in is discarded.
            params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
        }
        action = "login";
        // Passes this object as both the success and the error listener, so the reply comes back
        // through onResponse or onErrorResponse on this shared instance.
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            // In debug mode, the URL and every parameter with its value, including the token, are
            // written to the log.
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));
        }
        // Keeps only the parameter names, so Crashlytics records carry the URL and key list but no
        // values. For any mode other than "1", params must be non-null, since its key set is read
        // here.
        lastRequestInfo = url.toString()+params.keySet().toString();
        // Sets a 30000 ms initial timeout and uses Volley's default retry count and backoff
        // multiplier. With a multiplier of 1, DefaultRetryPolicy adds the current timeout to
        // itself on each retry, so a retry waits 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queuing returns at once. The reply arrives later through onResponse or onErrorResponse,
        // never as a return value of this method.
        requestQueue.add(request);
    }
}
