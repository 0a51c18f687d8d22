/*
 * Fetches a bank list by POST and only replaces AppData.banks and reports "BANK" once every array
 * element has parsed. A body that looks empty reports "ELSE", while HTTP failures and parse errors
 * both report "ERROR" with a readable message. The listener field holds the listener from the
 * latest requestBanks call, so a second call made before the first reply arrives routes both
 * replies to the newer listener. Crash reports carry lastRequest, which is the URL plus the
 * parameter names.
 */
package com.fenmemex.request;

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
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.BankBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one bank-list POST and turns the reply into BankBean objects published through
 * AppData.banks; the outcome goes to the listener as a tag and message pair.
 */
public class BankListRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "e";
    public static BankListRequest instance = null;
    public static AppSession session;

    public Context context;
    public RequestQueue requestQueue;
    public String lastRequest = "blank";

    /**
     * This list is rebuilt on each reply. After a parse failure it holds the elements read before
     * the failing one, unlike AppData.banks.
     */
    public List banks;
    public ResponseListener listener;

    public BankListRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static BankListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BankListRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Errors with no network response, such as a timeout or no connection, are reported to
            // the listener with the generic message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // Known HTTP codes map to ApiConfig messages. Any other code, for example 401,
                // yields "401 " followed by the generic message, joined here by a space rather
                // than the " - " that the other request classes use.
                switch (error.networkResponse.statusCode) {
                    case 404:
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                        break;
                    case 500:
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                        break;
                    case 503:
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                        break;
                    case 504:
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                        break;
                    default:
                        int code = error.networkResponse.statusCode;
                        listener.onResult("ERROR", code + " " + ApiConfig.genericErrorMessage);
                        break;
                }
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // This catch also traps exceptions thrown inside the listener callbacks, and the
            // listener is then called a second time with the exception text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Runs on every error, with the last request URL and param names attached.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    @Override
    public void onResponse(Object response) {
        handleBankResponse((String) response);
    }

    public void handleBankResponse(String response) {

        try {

            // The field is reset before the emptiness check, so an "ELSE" reply also leaves it
            // empty.
            banks = new ArrayList<>();

            // The bodies "null", "" and "[]" count as no records. Any other body must be a JSON
            // array of objects, or the catch reports "ERROR".
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jobj = jsonArray.getJSONObject(i);
                    BankBean bank = new BankBean();

                    // Each of the ten keys is required: getString throws on a missing key, which
                    // ends the loop and jumps to the catch. Android's org.json coerces numeric
                    // values, so an id of 7 becomes the string "7".
                    bank.setId(jobj.getString("id"));
                    bank.setBankname(jobj.getString("bankname"));
                    bank.setAccountname(jobj.getString("accountname"));
                    bank.setAccountnumber(jobj.getString("accountnumber"));
                    bank.setBranchname(jobj.getString("branchname"));
                    bank.setIfsc(jobj.getString("ifsc"));
                    bank.setWallettype(jobj.getString("wallettype"));
                    bank.setIsmain(jobj.getString("ismain"));
                    bank.setIsdmr(jobj.getString("isdmr"));
                    bank.setAllowpaymentrequest(jobj.getString("allowpaymentrequest"));

                    banks.add(bank);
                }

                // This is assigned only after the whole array parses, so a failure at any element
                // leaves the previously published list in AppData.banks. Once assigned,
                // AppData.banks and the banks field share one list object.
                AppData.banks = banks;
                listener.onResult("BANK", "Bank Load");

            } else {
                listener.onResult("ELSE", "No Record Found Bank!");
            }

        } catch (Exception ex) {
            listener.onResult("ERROR", ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, ex.toString());
            }
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }

    }

    public void requestBanks(ResponseListener listener, String url, Map params) {

        this.listener = listener;
        Request sr = new PostRequest(url, params, this,
                this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // Only parameter names, not their values, are kept for crash reports. For example, keys
        // token and type give the URL followed by "[token, type]", in the map's iteration order.
        lastRequest = url + params.keySet().toString();
        // The first attempt times out after 30 s, and there is one retry at 60 s, from Volley's
        // default retry count of 1 and backoff multiplier of 1.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sr);

    }

}
