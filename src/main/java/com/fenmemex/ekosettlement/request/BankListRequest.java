/*
 * Posts a form request through the shared Volley queue and turns a JSON array reply into BankModel
 * objects stored in AppData.bankList. A caller gets the single instance from getInstance, then
 * calls sendRequest, which records the caller's ResponseListener and enqueues a PostRequest with
 * this object as both the success and the error handler. Volley then calls onResponse, which hands
 * the text to handleResponse, or it calls onErrorResponse. A successful parse reports nothing to
 * the listener; only failures reach it, with result code ERROR.
 */
package com.fenmemex.ekosettlement.request;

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

public class BankListRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "d";
    /**
     * Overwritten by every sendRequest, so if two sends overlap, both replies are reported to
     * whichever listener was set last.
     */
    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Created on the first getInstance call. Later calls return it unchanged and ignore the
     * Context they pass, so the first caller's Context is the one kept.
     */
    public static BankListRequest instance;
    public static AppSession session;
    /**
     * Rebuilt at the start of each handleResponse. After a failed parse it may hold only the banks
     * read before the error.
     */
    public List banks;

    public BankListRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).
                getRequestQueue();
    }

    public static BankListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BankListRequest(context);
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
        listener.onResult("ERROR", error.getMessage());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    /**
     * Method use to Action API RESPONSE data
     */
    public void handleResponse(String response) {
        try {

            banks = new ArrayList<>();
            // The three literal replies null, an empty string and [] are treated as no data: banks
            // stays empty, AppData.bankList keeps its previous value and the listener hears
            // nothing. A null reference instead throws a NullPointerException here and goes to the
            // catch block.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                JSONArray jsonarray = new JSONArray(response);

                for(int i=0; i<jsonarray.length(); i++) {
                    JSONObject object = jsonarray.getJSONObject(i);

                    BankModel bankModel = new BankModel();
                    // Every key is read with getString, so a bank object missing any one of these
                    // six fields throws and aborts the whole list.
                    bankModel.setBankName(object.getString("Bank_Name"));
                    bankModel.setBankCode(object.getString("bank_code"));
                    bankModel.setBankId(object.getString("bank_id"));
                    bankModel.setNeftAvailability(object.getString("NEFT_availability"));
                    bankModel.setImpsAvailability(object.getString("IMPS_availability"));
                    bankModel.setAccountVerificationAvailable(object.getString("Account_VerficationAvailable"));
                    banks.add(bankModel);
                }

                // Published only after the loop completes, so a reply that fails partway leaves
                // the earlier AppData.bankList in place.
                AppData.bankList = banks;
            }
        }
        catch (Exception e) {
            // The raw reply text is logged before the exception so the crash report shows what
            // failed to parse.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener events, String url, Map params) {
        listener = events;
        Request postRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Volley's default retry count and backoff multiplier apply, which are one retry and 1.0.
        // The first attempt waits 30000 ms and the retry waits 60000 ms (30000 + 30000 × 1.0).
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
