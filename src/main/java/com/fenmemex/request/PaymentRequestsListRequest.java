/*
 * Loads the list of payment requests with a Volley POST and turns each element of the JSON array
 * reply into a RequestsListBean. sendRequest stores the listener and a Crashlytics context string
 * on the shared instance before queuing a PostRequest that reports back to onResponse or
 * onErrorResponse. parseResponse publishes the beans to AppData.paymentRequests and signals "REQ".
 * An empty reply publishes an empty list with "ELSE", and malformed JSON gives "ERROR". HTTP
 * failures are turned into messages by status code.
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
import com.fenmemex.model.RequestsListBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentRequestsListRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "z0";
    /**
     * Shared instance, created by the first getInstance call.
     */
    public static PaymentRequestsListRequest instance = null;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public Context context;
    /**
     * Holds RequestsListBean items. A new list is created at the start of every parse.
     */
    public List requests;
    public static AppSession appSession;
    /**
     * URL plus parameter names, without values, used as Crashlytics context. It reads "blank"
     * before the first request.
     */
    public String lastRequest = "blank";

    public PaymentRequestsListRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy singleton with no synchronization; appSession is built only alongside the first instance.
     */
    public static PaymentRequestsListRequest getInstance(Context context) {
        // Unsynchronized check. Only the first caller's Context is retained.
        if (instance == null) {
            instance = new PaymentRequestsListRequest(context);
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
        // The listener hears a status-specific message when the network response carries data;
        // other failures report the generic message. All errors are recorded to Crashlytics.
        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                // Map the HTTP status code to a user-facing message
                if (networkResponse.statusCode == 404) {
                    listener.onResult("ERROR", (ApiConfig.notFoundMessage));
                } else if (networkResponse.statusCode == 500) {
                    listener.onResult("ERROR", (ApiConfig.serverErrorMessage));
                } else if (networkResponse.statusCode == 503) {
                    listener.onResult("ERROR", (ApiConfig.maintenanceMessage));
                } else if (networkResponse.statusCode == 504) {
                    listener.onResult("ERROR", (ApiConfig.gatewayTimeoutMessage));
                } else {
                    // Unmapped codes are prefixed to the generic text, for example 401 gives "401
                    // - " followed by the generic message.
                    listener.onResult("ERROR", networkResponse.statusCode + " - " +(ApiConfig.genericErrorMessage));
                }
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", (ApiConfig.genericErrorMessage));
            }
        } catch (Exception e) {
            // Exceptions raised in this block, including any from the listener, reach the listener
            // as their text. The Crashlytics record below still follows.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void parseResponse(String response) {
        JSONObject obj;
        try {
            // Created before the text checks, so the empty-reply branch also has a list to
            // publish.
            requests = new ArrayList<RequestsListBean>();
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // The reply must be a top-level JSON array. An object here throws and becomes
                // ERROR.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    RequestsListBean requestsListBean = new RequestsListBean();
                    // Each element needs all twelve keys. A missing one throws and abandons the
                    // whole list, so AppData.paymentRequests keeps its previous value.
                    requestsListBean.setPrid(obj.getString("prid"));
                    requestsListBean.setUsername(obj.getString("username"));
                    requestsListBean.setName(obj.getString("name"));
                    requestsListBean.setPaymentmode(obj.getString("paymentmode"));
                    requestsListBean.setPaymentmodeid(obj.getString("paymentmodeid"));

                    requestsListBean.setTimestamp(obj.getString("timestamp"));
                    requestsListBean.setType(obj.getString("type"));
                    requestsListBean.setAmt(obj.getString("amt"));
                    requestsListBean.setBankid(obj.getString("bankid"));
                    requestsListBean.setBank(obj.getString("bank"));
                    requestsListBean.setAccountnumber(obj.getString("accountnumber"));
                    requestsListBean.setSlip(obj.getString("slip"));

                    // Order follows the array. For example, a reply of two objects yields two
                    // beans at indices 0 and 1.
                    requests.add(requestsListBean);
                }
                AppData.paymentRequests = requests;
                listener.onResult("REQ", "Load");
            } else {
                // An empty reply replaces the published list with the new empty one instead of
                // leaving the old entries.
                AppData.paymentRequests = requests;
                listener.onResult("ELSE", "No Payment Requests");
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            // The raw reply, not the exception, is attached to the Crashlytics record.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(final ResponseListener listener, final String url, final Map<String, String> params) {
        // Replaces the listener of any earlier call on the shared instance, so a still-pending
        // reply is delivered here.
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Only parameter names are kept for Crashlytics. The debug log above prints the full map.
        lastRequest = url.toString() + params.keySet().toString();
        // 30000 ms timeout per attempt, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
