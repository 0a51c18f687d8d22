/*
 * Requests a list of fund movements and converts the JSON array reply into FundReceivedBean
 * records published as AppData.fundReceivedList, then tells the listener "FUND". sendRequest saves
 * the listener and a URL-plus-keys summary before queueing a PostRequest that calls back into
 * onResponse or onErrorResponse. Unlike the down-line handlers, an empty reply also publishes an
 * empty list, so readers of AppData see no stale rows. HTTP errors are turned into configured
 * messages. Every failure is recorded to Crashlytics with lastRequest.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.FundReceivedBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundReceivedRequest implements Response.Listener<Object>, Response.ErrorListener {

    public static final String TAG = "t";
    public static FundReceivedRequest instance = null;
    public static AppSession session;
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * Rebuilt on each parse; the same list object is handed to AppData, so it is shared with
     * readers rather than copied.
     */
    public List fundReceived;
    public String lastRequest = "blank";

    public FundReceivedRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The first caller's Context is the one kept; session is only created on this path.
     */
    public static FundReceivedRequest getInstance(Context context) {
        if (instance == null) {
            instance = new FundReceivedRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // Expects PostRequest to deliver a String; another type throws a ClassCastException before
        // the try in the parser.
        parseFundReceived((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            // Errors without a network response are reported with the generic message.
            if (response != null && response.data != null) {
                int statusCode = response.statusCode;
                // Example: a 503 reply shows the maintenance message, while a 429 shows "429 - "
                // followed by the generic message.
                if (statusCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (statusCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (statusCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (statusCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", String.valueOf(statusCode) + " - " + ApiConfig.genericErrorMessage);
                }

                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));

    }

    public void parseFundReceived(String response) {

        try {
            fundReceived = new ArrayList();

            // Only these exact bodies are treated as empty; whitespace around them sends the body
            // to the JSON parser instead.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                // Clears the published list here, so a screen reading AppData after "ELSE" sees
                // zero rows rather than the previous result.
                AppData.fundReceivedList = fundReceived;

                listener.onResult("ELSE", "No Record Found User!");

            } else {

                // A non-array body, such as an object, throws here and is reported as "ERROR".
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    FundReceivedBean fund = new FundReceivedBean();
                    // Keys are case-sensitive and all nine are required; one missing key in any
                    // element discards the whole list.
                    fund.setCREDIT(object.getString("CREDIT"));
                    fund.setDEBIT(object.getString("DEBIT"));
                    fund.setUserId(object.getString("UserId"));
                    fund.setBalance(object.getString("Balance"));
                    fund.setPaymentinfo(object.getString("paymentinfo"));
                    fund.setTranid(object.getString("tranid"));
                    fund.setTimestamp(object.getString("timestamp"));
                    fund.setPaymentMode(object.getString("PaymentMode"));
                    fund.setPaymentby(object.getString("paymentby"));
                    fundReceived.add(fund);
                }

                // Published before the "FUND" callback, so the listener sees the new rows.
                AppData.fundReceivedList = fundReceived;

                listener.onResult("FUND", "Load");
            }

        } catch (Exception e) {

            // The listener gets the exception text; the raw body goes to Crashlytics.
            listener.onResult("ERROR", e.toString());

            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }

            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
        }

        // Logged whether parsing succeeded or failed.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, Map params) {

        // The shared instance keeps only the latest listener, so an earlier pending reply is
        // delivered to this one.
        this.listener = listener;

        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url + MapUtils.mapToString(params));
        }
        // Crash reports carry this URL plus the parameter names.
        lastRequest = url.toString() + params.keySet().toString();

        int socketTimeout = 30000;
        // 30 s timeout with Volley's default single retry and multiplier 1, giving 30 s then 60 s.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

}
