/*
 * Posts a lookup, parses the JSON reply into PlanRecord rows and publishes them as
 * PlanLists.rechargeList, then tells the ResponseListener "SUCCESS". One static instance is
 * shared: sendRequest stores the listener and request summary, Volley calls onResponse or
 * onErrorResponse, and results flow through handleResponse to that listener. The reply is read for
 * tel, operator, status and a records array; each record must have rs and may have desc. Any
 * failure ends as an "ERROR" result.
 */
package com.fenmemex.plan.requestplan;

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
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.plan.model.PlanRecord;
import com.fenmemex.plan.planutils.PlanLists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorPlanRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "e";
    public static OperatorPlanRequest instance;
    public static AppSession session;
    public RequestQueue requestQueue;
    public Context context;
    public ResponseListener listener;
    public String requestInfo = "blank";
    /**
     * Rebuilt as a new list at the start of each handleResponse, so a list already published is
     * not appended to by a later reply.
     */
    public List planList;
    public PlanRecord lastRecord;

    public OperatorPlanRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    //Returns the single instance of this class, creates one if it does not already exist.
    public static OperatorPlanRequest getInstance(Context context) {
        if (instance == null) {
            instance = new OperatorPlanRequest(context);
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
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // Without response data, as on a timeout or lost connection, the status mapping is
            // skipped and the generic message is reported.
            if (networkResponse != null && networkResponse.data != null) {
                int statusCode = networkResponse.statusCode;
                switch (statusCode) {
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
                    default:
                        listener.onResult("ERROR", statusCode + " - " + ApiConfig.genericErrorMessage);
                        break;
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
        // Every network error is recorded, including ones already reported to the listener.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            planList = new ArrayList<>();
            // An empty reply is reported as "ELSE" and leaves PlanLists.rechargeList holding
            // whatever the previous successful reply put there.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "No Record Found!");
            } else {

                JSONObject jsonObject = new JSONObject(response);

                JSONObject jsonRecs = null;
                JSONArray jsonArray = null;

                String tel = "";
                String operator = "";

                // tel and operator default to empty strings and only feed the category label of
                // each row.
                if (jsonObject.has("tel")) {
                    tel = jsonObject.getString("tel");
                }

                if (jsonObject.has("operator")) {
                    operator = jsonObject.getString("operator");
                }

                if (jsonObject.has("records")) {
                    String records = jsonObject.getString("records");
                }
                String status = "";

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }

                // Rows are read only when status is exactly the string "1" and records exists;
                // otherwise the list stays empty but is still published with "SUCCESS".
                if (status.equals("1") && jsonObject.has("records")) {
                    jsonArray = new JSONArray(jsonObject.getString("records"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonRecs = jsonArray.getJSONObject(i);
                        // A record without rs throws here, ending in "ERROR"; because publishing
                        // happens after the loop, rechargeList then keeps its earlier contents.
                        String rs = jsonRecs.getString("rs");
                        String description = "";
                        String validity = "";
                        String lastUpdate = "";
                        if (jsonRecs.has("desc")) {
                            description = jsonRecs.getString("desc");
                        }

                        // Validity and last update stay empty for these rows; the category joins
                        // operator and tel, e.g. operator "Op" and tel "123" give "Op ( 123 ) "
                        // with its trailing space.
                        lastRecord = new PlanRecord(rs, description, validity, lastUpdate, (operator + " ( " + tel + " ) "));
                        planList.add(lastRecord);

                    }

                }

                PlanLists.rechargeList = planList;
                listener.onResult("SUCCESS", "Load");

            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, Map parameters) {
        this.listener = listener;
        Request request = new PostRequest(url, parameters, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + parameters.toString());
        }
        requestInfo = url.toString() + parameters.keySet().toString();
        // A 30 second timeout with one retry; backoff multiplier 1 doubles the timeout, so the
        // retry waits up to 60 seconds (30000 + 30000 × 1 ms).
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        requestQueue.add(request);
    }

}
