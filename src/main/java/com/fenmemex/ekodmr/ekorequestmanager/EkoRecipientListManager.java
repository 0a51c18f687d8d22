/*
 * Posts a form request and turns the recipient_list of a 0/23/0 reply into EkoBeneficiary records
 * published in AppData.recipients, then reports the server status and message to the caller's
 * listener. sendRequest stores the listener and enqueues a PostRequest, and Volley routes the body
 * through onResponse into parseResponse. Every fully parsed reply replaces AppData.recipients: the
 * success reply gives a filled list and any other reply an empty one. Transport errors and parse
 * failures report "ERROR" and leave the published list alone.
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
import com.fenmemex.ekodmr.ekomodel.EkoBeneficiary;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoRecipientListManager implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "d";
    public static EkoRecipientListManager instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public Context context;
    public static AppSession appSession;
    /**
     * A fresh list per reply, so a reply that is not a success publishes an empty list rather than
     * stale recipients.
     */
    public List recipients;

    public EkoRecipientListManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the one instance and the static appSession. Only the first caller's Context
     * is kept.
     */
    public static EkoRecipientListManager getInstance(Context context) {
        if (instance == null) {
            instance = new EkoRecipientListManager(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        parseResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network failure does not touch AppData.recipients, so the last published list stays
        // visible.
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    public void parseResponse(String response) {
        try {
            recipients = new ArrayList<>();
            JSONObject jsonResponse = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                // All four keys are required even in the 463 branch. A missing one ends in "ERROR"
                // with AppData.recipients unchanged.
                String status = jsonResponse.getString("status");
                String message = jsonResponse.getString("message");
                String responseTypeId = jsonResponse.getString("response_type_id");
                String responseStatusId = jsonResponse.getString("response_status_id");

                // 463 is matched on status alone, whatever the two ids hold. The listener is
                // called before AppData.recipients is replaced with the empty list, so a callback
                // that reads it still sees the previous recipients.
                if (status.equals("463")) {
                    listener.onResult(status, message);
                    AppData.recipients = recipients;
                } else if (status.equals("0") && responseTypeId.equals("23") && responseStatusId.equals("0")) {
                    // The data text is parsed again into an object, and recipient_list must be an
                    // array inside it.
                    JSONObject data = new JSONObject(jsonResponse.getString("data"));
                    JSONArray rcpList = data.getJSONArray("recipient_list");
                    // Every entry needs all seventeen keys. If any key is missing in any entry,
                    // the catch reports "ERROR" and AppData.recipients keeps its old list, since
                    // it is assigned only after the loop.
                    for (int i = 0; i < rcpList.length(); i++) {
                        JSONObject remitter = rcpList.getJSONObject(i);
                        EkoBeneficiary rcpModel = new EkoBeneficiary();
                        // The values the beneficiary list shows go in under their own names;
                        // the other keys fill the record's generic fields, for example setId takes
                        // is_verified.
                        rcpModel.setId(remitter.getString("is_verified"));
                        rcpModel.setName(remitter.getString("is_otp_required"));
                        rcpModel.setRecipientId(remitter.getString("recipient_id"));
                        rcpModel.setMobileNumber(remitter.getString("recipient_mobile"));
                        rcpModel.setRecipientName(remitter.getString("recipient_name"));
                        rcpModel.setReference(remitter.getString("recipient_id_type"));
                        rcpModel.setStatus(remitter.getString("allowed_channel"));
                        rcpModel.setAmount(remitter.getString("is_self_account"));
                        rcpModel.setDate(remitter.getString("is_rblbc_recipient"));
                        rcpModel.setAccountNumber(remitter.getString("account"));
                        rcpModel.setType(remitter.getString("ifsc_status"));
                        rcpModel.setBankName(remitter.getString("bank"));
                        rcpModel.setCode(remitter.getString("channel"));
                        rcpModel.setImpsScheduled(remitter.getString("is_imps_scheduled"));
                        rcpModel.setBalance(remitter.getString("available_channel"));
                        rcpModel.setIfsc(remitter.getString("ifsc"));
                        rcpModel.setMode(remitter.getString("account_type"));
                        recipients.add(rcpModel);
                    }
                    // Published before the listener so that the callback can show the new list.
                    AppData.recipients = recipients;
                    listener.onResult(status, message);
                } else {
                    // Any other reply, for example status 0 with type 23 and status id 1, clears
                    // AppData.recipients before the server status reaches the listener.
                    AppData.recipients = recipients;
                    listener.onResult(status, message);
                }
            }

        } catch (Exception e) {
            // Crashlytics receives the raw body, then the exception.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map params) {
        // Overwrites the previous listener, so an earlier request's reply also lands here.
        this.listener = listener;

        Request jsonObjectRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());

        int socketTimeout = 30000;
        // 30000 ms per first attempt and one default retry at 60000 ms, since the backoff
        // multiplier of 1 adds the timeout again.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1);
        jsonObjectRequest.setRetryPolicy(policy);

        requestQueue.add(jsonObjectRequest);
    }
}
