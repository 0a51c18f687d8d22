/*
 * Loads the list of fund-transfer records and publishes it through the shared
 * AppData.fundTransferList. sendRequest stores the listener and a request summary, then queues a
 * POST with this object handling both outcomes. A body goes through handleResponse, which turns a
 * JSON array into FundTransferBean objects. Failures go through onErrorResponse, which maps HTTP
 * status codes to messages from ApiConfig. The single instance from getInstance is shared, so each
 * send replaces the listener that later results are delivered to.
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
import com.fenmemex.model.FundTransferBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundTransferRequest implements Response.Listener, Response.ErrorListener {
    public static FundTransferRequest instance = null;
    public static AppSession sessionManager;
    public static final String TAG = FundTransferRequest.class.getSimpleName();
    public RequestQueue requestQueue;
    public Context context;

    public ResponseListener listener;

    /**
     * Rebuilt as a new list at the start of every handleResponse call.
     */
    public List fundTransfers;

    public String lastRequest = "blank";

    public FundTransferRequest(Context ctx) {
        this.context = ctx;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    public static FundTransferRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new FundTransferRequest(ctx);
            sessionManager = new AppSession(ctx);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    /**
     * Statuses 404, 500, 503 and 504 each get their own message. Any other status, say 403, yields
     * "403 - " followed by the generic message.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // When there is no network response there is no status to read, so the listener gets
            // the generic message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int errorCode = error.networkResponse.statusCode;

                if (errorCode == 404) {
                    listener.onResult("ERROR", ApiConfig.notFoundMessage);
                } else if (errorCode == 500) {
                    listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                } else if (errorCode == 503) {
                    listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                } else if (errorCode == 504) {
                    listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", errorCode+" - "+ApiConfig.genericErrorMessage);
                }

                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // Logged even outside debug mode, unlike the other log calls here.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Always reported, including when networkResponse was null.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // Because the list starts empty, a placeholder body still publishes an empty list
            // below.
            fundTransfers = new ArrayList<>();

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONArray jsonArray = new JSONArray(response);

                // Each element must be an object with all ten keys. One missing key throws and
                // ends the whole load in the catch.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    FundTransferBean fundTransfer = new FundTransferBean();

                    fundTransfer.setCREDIT(object.getString("CREDIT"));
                    fundTransfer.setDEBIT(object.getString("DEBIT"));
                    fundTransfer.setUserId(object.getString("UserId"));
                    fundTransfer.setBalance(object.getString("Balance"));
                    fundTransfer.setPaymentinfo(object.getString("paymentinfo"));
                    fundTransfer.setTranid(object.getString("tranid"));
                    fundTransfer.setTimestamp(object.getString("timestamp"));
                    fundTransfer.setPaymentMode(object.getString("PaymentMode"));
                    fundTransfer.setUserName(object.getString("UserName"));
                    fundTransfer.setFirstName(object.getString("FirstName"));

                    fundTransfers.add(fundTransfer);
                }

                // Published only after every element has parsed, so a failure part-way leaves
                // AppData.fundTransferList at its previous value.
                AppData.fundTransferList = fundTransfers;
                listener.onResult("FUND", "Load");
            } else {
                // The bodies "null", "" and "[]" clear the shared list before the listener is told
                // that there are no records.
                AppData.fundTransferList = fundTransfers;
                listener.onResult("ELSE", "No Record Found User!");
            }
        } catch (Exception e) {
            // A body that is not an array, or a bad element, ends here. The listener gets ERROR,
            // and Crashlytics gets the request summary with the raw body.
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+response));
        }
        if (ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        this.listener = responseListener;
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url + MapUtils.mapToString(params));
        // Only parameter names go into the summary: URL U with keys a and b gives "U[a, b]".
        lastRequest = url.toString()+params.keySet().toString();
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
