/*
 * Fetches transaction history over the shared Volley queue and converts the JSON array reply into
 * HistoryBean objects. sendRequest stores the caller's listener in a shared field, and every
 * reply, successful or not, goes to whichever listener the latest sendRequest set. parseHistory
 * publishes the list to AppData.historyList only after every entry has parsed, then signals
 * "HISTORY". An empty reply signals "ELSE", and a parse failure signals "ERROR" and sends a
 * Crashlytics report. onErrorResponse maps HTTP status codes to messages from ApiConfig.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.HistoryBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryRequestHandler implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "a0";

    public Context context;
    public static HistoryRequestHandler instance = null;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * Rebuilt on every parse, so after a failure it may hold a partial list while
     * AppData.historyList keeps the last complete one.
     */
    public List<HistoryBean> historyList;
    public static AppSession appSession;
    public String lastRequest = "blank";

    public HistoryRequestHandler(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The first caller's context is kept for the life of the process; appSession is created only
     * on that first call.
     */
    public static HistoryRequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryRequestHandler(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object object) {
        parseHistory((String) object);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try { // In case of error
            // Errors without a response body report the generic error message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // 404, 500, 503 and 504 get fixed messages; any other code, such as 403, becomes
                // "403 - " plus the generic message.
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
                    default: {
                        listener.onResult("ERROR", error.networkResponse.statusCode + " - " + ApiConfig.genericErrorMessage);
                    }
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

    public void parseHistory(String response) {

        try {
            historyList = new ArrayList<>();
            // Only the exact texts null, empty or [] count as no records. A reply such as "[ ]"
            // parses as an empty array and publishes an empty list with "HISTORY".
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONArray historyArray = new JSONArray(response);
                for (int i = 0; i < historyArray.length(); i++) {
                    JSONObject jsonObject = historyArray.getJSONObject(i);
                    HistoryBean model = new HistoryBean();

                    // getString throws when any of these sixteen keys is missing, so one
                    // incomplete entry fails the whole load with "ERROR".
                    model.setSummary(jsonObject.getString("summary"));
                    model.setDeduction(jsonObject.getString("deduction"));
                    model.setAmt(jsonObject.getString("amt"));
                    model.setComm(jsonObject.getString("comm"));
                    model.setBalance(jsonObject.getString("balance"));
                    model.setStatus(jsonObject.getString("status"));
                    model.setTimestamp(jsonObject.getString("timestamp"));
                    model.setIsrefundrequest(jsonObject.getString("isrefundrequest"));
                    model.setIsrefundprocessed(jsonObject.getString("isrefundprocessed"));
                    model.setOpname(jsonObject.getString("opname"));
                    model.setMn(jsonObject.getString("mn"));
                    model.setTranid(jsonObject.getString("tranid"));
                    model.setOptranid(jsonObject.getString("optranid"));
                    model.setEnablecomplaint(jsonObject.getString("enablecomplaint"));
                    model.setServiceproviderid(jsonObject.getString("serviceproviderid"));
                    model.setProvidertype(jsonObject.getString("providertype"));
                    historyList.add(model);
                }
                AppData.historyList = historyList;
                listener.onResult("HISTORY", "History Load");

            } else {
                listener.onResult("ELSE", "No record found!");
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

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        // Replaces the listener of any request still in flight.
        listener = responseListener;
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Records parameter names only, whereas the debug log above includes the values.
        lastRequest = url.toString() + params.keySet().toString();
        int socketTimeout = 30000;
        // Uses Volley's default retry count, so a timed-out history request may be sent again.
        // Each retry lengthens the timeout by the default backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        requestQueue.add(request);

    }


}
