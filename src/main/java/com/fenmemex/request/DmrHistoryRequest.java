/*
 * Sends a POST through a Volley queue and turns the reply, a JSON array of history records, into
 * DMRHistoryBean objects published in AppData.dmrHistoryList. Callers get the single instance from
 * getInstance and then call sendRequest with a ResponseListener. Volley later calls onResponse or
 * onErrorResponse, and each outcome reaches that listener as a tag and a message: "DMRHISTORY"
 * with "Load", "ELSE" with the raw body, or "ERROR" with a message. The listener and lastRequest
 * are instance fields shared by all calls, so each sendRequest replaces the values set by the
 * previous one.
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
import com.fenmemex.model.DMRHistoryBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DmrHistoryRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "o";
    /**
     * Created once by getInstance and then reused, so the Context passed on later getInstance
     * calls is ignored.
     */
    public static DmrHistoryRequest instance;
    /**
     * Set only in getInstance, together with the first instance; this class does not read it.
     */
    public static AppSession appSession;
    public Context context;
    public ResponseListener listener;
    public RequestQueue requestQueue;
    /**
     * Raw List of DMRHistoryBean items, replaced with a new list at the start of every parse.
     */
    public List dmrHistory;
    /**
     * Holds the URL and parameter names of the latest sendRequest for Crashlytics reports, and
     * stays "blank" until the first send.
     */
    public String lastRequest = "blank";

    public DmrHistoryRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static DmrHistoryRequest getInstance(Context context) {
        if (instance == null) {
            instance = new DmrHistoryRequest(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast requires the reply to be a String; any other type throws ClassCastException
        // here, before parseDmrHistory's catch is reached.
        parseDmrHistory((String) response);
    }


    /**
     * Replies that carry a network response with a body are reported by status code. Timeouts and
     * no-connection errors have none, so they are reported with the unknown-error message, and the
     * error is still recorded.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = error.networkResponse.statusCode;
                // Example: a 503 gives "ERROR" with maintenanceMessage, while a 401 falls to the
                // default and gives "401 - " followed by genericErrorMessage.
                switch (statusCode) {
                    case 404: {
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                        break;
                    }
                    case 500: {
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                        break;
                    }
                    case 503: {
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                        break;
                    }
                    case 504: {
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                        break;
                    }
                    default: {
                        listener.onResult("ERROR", statusCode + " - " + ApiConfig.genericErrorMessage);
                    }
                }

                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // Also catches exceptions thrown by the listener inside the branches above, and
            // reports the exception text instead.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }

        // Runs on every failure, with the URL and parameter names
        // of the last request sent.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void parseDmrHistory(String response) {
        try {
            dmrHistory = new ArrayList<>();
            // These three bodies count as empty. The listener gets "ELSE" with the body unchanged,
            // and AppData.dmrHistoryList keeps its old value even though dmrHistory is now an
            // empty list.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DMRHistoryBean bean = new DMRHistoryBean();
                    bean.setSummary(jsonObject.getString("summary"));
                    bean.setDeduction(jsonObject.getString("deduction"));
                    bean.setAmt(jsonObject.getString("amt"));
                    bean.setBalance(jsonObject.getString("balance"));
                    bean.setStatus(jsonObject.getString("status"));
                    bean.setTimestamp(jsonObject.getString("timestamp"));
                    bean.setIsrefundrequest(jsonObject.getString("isrefundrequest"));
                    bean.setIsrefundprocessed(jsonObject.getString("isrefundprocessed"));
                    bean.setOpname(jsonObject.getString("opname"));
                    bean.setMn(jsonObject.getString("mn"));
                    bean.setTranid(jsonObject.getString("tranid"));
                    bean.setOptranid(jsonObject.getString("optranid"));

                    dmrHistory.add(bean);
                }
                AppData.dmrHistoryList = dmrHistory;
                listener.onResult("DMRHISTORY", "Load");

            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }

            // Records the whole response body with the request summary, so the report shows what
            // failed to parse.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        this.listener = responseListener;

        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Example: keys a and b give the URL followed by "[a, b]", in the map's iteration order;
        // parameter values are left out.
        lastRequest = url.toString() + params.keySet().toString();
        // Uses a 30000 ms timeout with Volley's default of one retry and a backoff multiplier of
        // 1, so the retry waits up to 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

}
