/*
 * Requests limit data for the session's customer and publishes the parsed entries in
 * AppData.ekoLimits, then notifies ApiConfig.dmtListener when one is registered. fetchLimits
 * builds its form parameters from the shared AppSession, and the reply comes back through
 * onResponse into parseResponse. Only a reply of status 0, type 33 and status id 0 changes shared
 * state. Other replies, transport errors and parse failures are only recorded or logged.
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
import com.fenmemex.ekodmr.ekomodel.EkoTransaction;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton with no ResponseListener. Results reach callers only through AppData.ekoLimits and
 * ApiConfig.dmtListener.
 */
public class EkoLimitRequestManager implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "e";
    public static EkoLimitRequestManager instance;
    public RequestQueue requestQueue;
    public static AppSession appSession;
    public Context context;
    /**
     * A new list is built on each parse. After a successful reply AppData.ekoLimits refers to it.
     */
    public List limits;

    public EkoLimitRequestManager(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Creates the instance and the static appSession that fetchLimits reads. Later calls return
     * the same object and ignore their Context.
     */
    public static EkoLimitRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new EkoLimitRequestManager(context);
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
        // There is no listener here, so a network failure leaves AppData.ekoLimits as it was and
        // nothing is notified.
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    public void parseResponse(String response) {
        try {
            limits = new ArrayList<>();
            JSONObject jsonResponse = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
            } else {
                String status = jsonResponse.getString("status");
                String message = jsonResponse.getString("message");
                String responseTypeId = jsonResponse.getString("response_type_id");
                String responseStatusId = jsonResponse.getString("response_status_id");

                // The 463/-1/1 reply is ignored on purpose here. AppData.ekoLimits and the
                // dmtListener stay untouched.
                if (status.equals("463") && responseTypeId.equals("-1") && responseStatusId.equals("1")) {
                } else if (status.equals("0") && responseTypeId.equals("33") && responseStatusId.equals("0")) {
                    // getString yields the text of the data field, which is parsed again into an
                    // object. limit must be an array inside it.
                    JSONObject data = new JSONObject(jsonResponse.getString("data"));
                    JSONArray rcpList = data.getJSONArray("limit");
                    // The six keys of each entry are copied into an EkoTransaction's
                    // general-purpose setters, for example remaining into the mobile field and
                    // used into the reference field. A missing key throws, and because the
                    // assignment comes after the loop, AppData.ekoLimits keeps its old list.
                    for (int i = 0; i < rcpList.length(); i++) {
                        JSONObject remitter = rcpList.getJSONObject(i);
                        EkoTransaction transaction = new EkoTransaction();
                        transaction.setMobile(remitter.getString("remaining"));
                        transaction.setAmount(remitter.getString("status"));
                        transaction.setDate(remitter.getString("priority"));
                        transaction.setStatus(remitter.getString("name"));
                        transaction.setReference(remitter.getString("used"));
                        transaction.setCode(remitter.getString("pipe"));
                        limits.add(transaction);
                    }
                    // Assigned before the listener fires so that the callback can read the new
                    // list.
                    AppData.ekoLimits = limits;
                    // dmtListener is a shared static hook. The null check lets a reply be
                    // processed when nothing has registered one.
                    if (ApiConfig.dmtListener != null)
                        ApiConfig.dmtListener.onOperatorSelected(appSession, null, "1", "2", "3");
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    /**
     * Requires getInstance to have run, since appSession is created only there. The token,
     * customer id and format key come from the session and ApiConfig, so the caller passes
     * nothing.
     */
    public void fetchLimits() {
        Map params = new HashMap();
        params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
        params.put(ApiConfig.custIdKey, appSession.getCustomerId());
        params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

        Request jsonObjectRequest = new PostRequest(ApiConfig.ekoGetCustomersUrl, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, ApiConfig.ekoGetCustomersUrl + params.toString());

        int socketTimeout = 30000;
        // The first attempt waits 30000 ms. The single default retry waits 60000 ms, since a
        // backoff multiplier of 1 adds the current timeout again.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1);
        jsonObjectRequest.setRetryPolicy(policy);

        requestQueue.add(jsonObjectRequest);
    }
}
