/*
 * Posts a form request through the app-wide Volley queue and turns the reply, a JSON array of
 * account records, into ClareUserDetails objects published as AppData.beneficiaryList. The one
 * shared instance is both the success and the error callback for every request it sends. So
 * sendRequest must store the caller's listener first, and each reply is reported to whichever
 * listener the latest sendRequest stored. Results arrive as a code and text through onResult:
 * "BENE" after a parse, "ELSE" for an empty-looking body, "ERROR" for network or parse failures.
 * The last two are also recorded to Crashlytics with lastRequest.
 */
package com.fenmemex.clare.clareimps;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.clare.claremodel.ClareUserDetails;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeneficiaryListRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "b";
    public RequestQueue requestQueue;
    public Context context;
    public static AppSession session;
    public static BeneficiaryListRequest instance;
    public ResponseListener listener;

    // Url and param names of the last request, attached to crash reports
    public String lastRequest = "blank";

    public List beneficiaries;

    public BeneficiaryListRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Creates the shared instance and its static AppSession only on the first call; later calls
     * return it unchanged and ignore the context they pass.
     */
    public static BeneficiaryListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryListRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        // A body that is not a String throws ClassCastException here, before handleResponse's try
        // block can catch it.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }


    public void handleResponse(String response) {
        try {
            // Reset on every reply, so a parse that fails midway leaves a partial list in this
            // field while AppData.beneficiaryList keeps its previous value.
            beneficiaries = new ArrayList<>();
            // The literal body "null", an empty body and "[]" skip parsing; a JSON object such as
            // {"x":1} reaches JSONArray and throws, ending in "ERROR". A null response throws
            // NullPointerException on equals and also ends in "ERROR".
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONArray responseObject = new JSONArray(response);
                for (int i = 0; i < responseObject.length(); i++) {
                    JSONObject jsonObject = responseObject.getJSONObject(i);
                    ClareUserDetails beneficiary = new ClareUserDetails();
                    // Stored under the fields BankAccountAdapter reads: name holds the id, address
                    // the account name, phone the account number, email the IFSC, city the mobile,
                    // pincode the bank, landmark the active flag and district the UPI handle.
                    beneficiary.setName(jsonObject.getString("id"));
                    beneficiary.setAddress(jsonObject.getString("acname"));
                    beneficiary.setPhone(jsonObject.getString("acno"));
                    beneficiary.setEmail(jsonObject.getString("ifsc"));
                    beneficiary.setCity(jsonObject.getString("mobile"));
                    beneficiary.setPincode(jsonObject.getString("bankname"));
                    beneficiary.setLandmark(jsonObject.getString("isactive"));
                    beneficiary.setDistrict(jsonObject.getString("upihandle"));
                    beneficiaries.add(beneficiary);
                }

                // Published only after every element parsed; a missing key in any element throws
                // from getString and skips both this line and the "BENE" callback.
                AppData.beneficiaryList = beneficiaries;
                listener.onResult("BENE", "Load");

            } else {
                // Only "[]" replaces the shared list, with an empty one; the bodies "null" and ""
                // leave AppData.beneficiaryList as it was.
                if (response.equals("[]")) {
                    AppData.beneficiaryList = beneficiaries;
                    listener.onResult("BENE", "Not load!");
                } else {
                    listener.onResult("ELSE", response);
                    FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
                }
            }
        } catch (Exception e) {
            // Also reached when the listener itself throws inside the try, so that listener can
            // receive a second callback with "ERROR".
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener l, String url, final Map<String, String> params) {

        this.listener = l;

        Request stringRequest;
        stringRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }

        // Set after the request is built but before queueing, so crash reports for this reply
        // carry this url and param names; a newer sendRequest overwrites it.
        lastRequest = url.toString() + params.keySet().toString();

        // 30 s first timeout and one retry; with backoff multiplier 1.0 Volley adds the current
        // timeout again, giving the retry 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }


}
