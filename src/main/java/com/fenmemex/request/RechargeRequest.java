/*
 * Sends a recharge with a POST and reports the outcome as a RechargeBean. sendRequest sets two
 * listeners: the OperatorListener passed in and a secondary listener read from
 * ApiConfig.secondaryListener at send time. handleResponse fills a bean from the JSON object body
 * and gives it to the first listener with code RECHARGE. When the secondary listener is set, it
 * gets the bean next, together with the session object. onErrorResponse maps HTTP statuses to
 * ApiConfig messages and passes a null bean. The shared instance keeps the latest listeners and
 * the latest parsed bean in public fields.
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
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.MapUtils;

import java.util.Map;

import org.json.JSONObject;

public class RechargeRequest implements Response.Listener, Response.ErrorListener {
    public static RechargeRequest instance = null;
    public static AppSession sessionManager;
    public static final String TAG = RechargeRequest.class.getSimpleName();
    public RequestQueue requestQueue;
    public Context context;

    /**
     * Replaced only when the body parses as a JSON object. Otherwise it keeps the previous bean.
     */
    public RechargeBean rechargeBean;

    public OperatorListener callback;
    /**
     * Read from ApiConfig on each send, so a change there takes effect from the next recharge on.
     */
    public ActionListener2 rechargeListener;

    public String lastRequest = "blank";

    public RechargeRequest(Context ctx) {
        this.context = ctx;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    public static RechargeRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new RechargeRequest(ctx);
            sessionManager = new AppSession(ctx);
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
            // A timeout or a lost connection has no networkResponse, so the caller hears of it
            // through the generic message in the else branch.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int errorCode = error.networkResponse.statusCode;

                if (errorCode == 404) {
                    callback.onResult("ERROR", ApiConfig.notFoundMessage, null);
                } else if (errorCode == 500) {
                    callback.onResult("ERROR", ApiConfig.serverErrorMessage, null);
                } else if (errorCode == 503) {
                    callback.onResult("ERROR", ApiConfig.maintenanceMessage, null);
                } else if (errorCode == 504) {
                    callback.onResult("ERROR", ApiConfig.gatewayTimeoutMessage, null);
                } else {
                    // An unlisted status such as 403 gets only the generic message, with no code
                    // in it.
                    callback.onResult("ERROR", ApiConfig.genericErrorMessage, null);
                }

                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                callback.onResult("ERROR", ApiConfig.genericErrorMessage, null);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            callback.onResult("ERROR", e.toString(), null);
        }
        // Runs for every error, including one with no network response.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // A null body throws here and ends in the catch with code ERROR.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonObject = new JSONObject(response);
                rechargeBean = new RechargeBean();

                // Every field is optional and an absent key becomes "", so any JSON object, even
                // "{}", gives a bean whose values are all empty.
                rechargeBean.setReqid(jsonObject.has("reqid") ? jsonObject.getString("reqid") : "");
                rechargeBean.setStatus(jsonObject.has("status") ? jsonObject.getString("status") : "");
                rechargeBean.setRemark(jsonObject.has("remark") ? jsonObject.getString("remark") : "");
                rechargeBean.setBalance(jsonObject.has("balance") ? jsonObject.getString("balance") : "");
                rechargeBean.setMn(jsonObject.has("mn") ? jsonObject.getString("mn") : "");
                rechargeBean.setField1(jsonObject.has("field1") ? jsonObject.getString("field1") : "");
                rechargeBean.setEc(jsonObject.has("ec") ? jsonObject.getString("ec") : "");
                rechargeBean.setApirefid(jsonObject.has("apirefid") ? jsonObject.getString("apirefid") : "");
                rechargeBean.setCommission(jsonObject.has("commission") ? jsonObject.getString("commission") : "");
                rechargeBean.setWallettype(jsonObject.has("wallettype") ? jsonObject.getString("wallettype") : "");

                // The status comes from the bean, so a body without "status" reports an empty
                // string.
                callback.onResult("RECHARGE", rechargeBean.getStatus(), rechargeBean);
                // The first listener always runs first. If it throws, the catch calls it again
                // with ERROR and the secondary listener is skipped.
                if (!(rechargeListener == null)) {
                    rechargeListener.onOperatorSelected(sessionManager,rechargeBean,"1","2","");
                }
            } else {
                // Placeholder bodies reach the listener unchanged, with a null bean.
                callback.onResult("ELSE", response, null);
            }
        } catch (Exception e) {
            callback.onResult("ERROR", e.toString(), null);
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(OperatorListener listener, String url, Map params) {
        // Both listeners are overwritten on every send, so only the most recent caller hears later
        // results.
        this.callback = listener;
        this.rechargeListener = ApiConfig.secondaryListener;
        Request request = new PostRequest(url, params, this, this);
        // Only parameter names go into lastRequest below: URL U with keys a and b gives "U[a, b]".
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + MapUtils.mapToString(params));

        // Kept so error and parse reports can show the failed URL and its parameter names. It is
        // overwritten by each send.
        lastRequest = url.toString()+params.keySet().toString();
        // Recharge requests are not retried
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, 0.0F));
        requestQueue.add(request);
    }
}
