/*
 * Posts a form request through the shared Volley queue and turns a reply holding a JSON array of
 * bank objects into BankModel entries stored in AppData.ekoBankList. A caller gets the singleton
 * with getInstance, then calls sendRequest, which stores the listener and enqueues a PostRequest
 * whose success and error callbacks both come back to this object. onResponse hands the body to
 * parseResponse. Transport errors and parse failures reach the listener as "ERROR" with the
 * exception text.
 */
package com.fenmemex.ekodmr.ekorequestmanager;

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
import com.fenmemex.ekodmr.ekomodel.BankModel;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that parses a bare JSON array of banks into AppData.ekoBankList. It never reports success to
 * the listener, only errors.
 */
public class EkoBankListManager implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "f";
    public static EkoBankListManager instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public Context context;
    public static AppSession appSession;
    /**
     * Rebuilt on every parse. After a full parse AppData.ekoBankList refers to this same list
     * object, so the next reply starts a new list instead of clearing the published one.
     */
    public List banks;

    public EkoBankListManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the one instance. The Context from the first call is kept and later Contexts
     * are ignored. The static appSession is created only here, together with the instance.
     */
    public static EkoBankListManager getInstance(Context context) {
        if (instance == null) {
            instance = new EkoBankListManager(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast requires PostRequest to deliver the body as a String.
        parseResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // listener is whatever the latest sendRequest stored, so with two requests in flight both
        // outcomes go to the second caller.
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    public void parseResponse(String response) {
        try {
            // Reset on every reply. An empty body leaves AppData.ekoBankList unchanged, because the list
            // is assigned only after a parse.
            banks = new ArrayList<>();
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
            } else {
                JSONArray jsonArray = new JSONArray(response);
                // Each element must carry all six keys, because getString throws JSONException on
                // a missing key. For example, a third entry without "bank_code" jumps to the catch
                // after two banks were added, and AppData.ekoBankList keeps its previous value
                // because the assignment below is skipped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject beneficiary = jsonArray.getJSONObject(i);
                    BankModel bankModel = new BankModel();
                    bankModel.setBankName(beneficiary.getString("Bank_Name"));
                    bankModel.setBankCode(beneficiary.getString("bank_code"));
                    bankModel.setBankId(beneficiary.getString("bank_id"));
                    bankModel.setNeftAvailability(beneficiary.getString("NEFT_availability"));
                    bankModel.setImpsAvailability(beneficiary.getString("IMPS_availability"));
                    bankModel.setAccountVerificationAvailable(beneficiary.getString("Account_VerficationAvailable"));
                    banks.add(bankModel);
                }
                AppData.ekoBankList = banks;
            }

        } catch (Exception e) {
            // The raw body is logged to Crashlytics before the exception, so the failing payload
            // sits next to the stack trace.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        // Runs after both the success path and the failure path, so in debug mode every reply is
        // logged once.
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map params) {
        // Stored before enqueuing so that the callbacks, which arrive later, find it set.
        this.listener = listener;

        Request jsonObjectRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());

        int socketTimeout = 30000;
        // Each attempt waits 30000 ms. DEFAULT_MAX_RETRIES allows one retry, and a backoff
        // multiplier of 1 grows the timeout by its own size, so the retry waits 60000 ms.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1);
        jsonObjectRequest.setRetryPolicy(policy);

        requestQueue.add(jsonObjectRequest);
    }
}
