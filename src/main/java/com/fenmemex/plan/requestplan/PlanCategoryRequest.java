/*
 * Posts a request and turns the JSON reply into PlanRecord rows grouped by category, publishing
 * them as PlanLists.rechargeList before telling the ResponseListener. A single static instance
 * holds the listener and request summary between sendRequest and the Volley callbacks, so results
 * go to the latest caller. The reply's records value is an object whose keys are category names
 * and whose values are arrays of plans; every plan keeps its key as its category. Results are
 * "SUCCESS", "FAILED" when status is not "1", "ELSE" for an empty body and "ERROR" otherwise.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanCategoryRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "d";
    public static PlanCategoryRequest instance;
    public static AppSession session;
    public RequestQueue requestQueue;
    public Context context;
    public ResponseListener listener;
    public String requestInfo = "blank";
    /**
     * Replaced by a new list per reply; its contents reach PlanLists.rechargeList only through the
     * two assignments in handleResponse.
     */
    public List planList;
    public PlanRecord lastRecord;

    public PlanCategoryRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    //Returns the single instance of this class, creates one if it does not already exist.
    public static PlanCategoryRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PlanCategoryRequest(context);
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
            // Status codes are only looked at when the error carries response data; 404, 500, 503
            // and 504 get their own configured texts.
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
            // A listener that throws while handling the error is called again with the exception
            // text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Logged to Crashlytics after the listener has been told, with the URL and parameter names
        // for context.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            planList = new ArrayList<>();
            // These three literal bodies mean no data; rechargeList is then left as it was.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "No Record Found!");
            } else {

                JSONObject jsonObject = new JSONObject(response);

                JSONObject jsonRecs = null;

                String status = "";

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }

                // When status is "1", records must exist and be an object; if it is absent or not
                // an object, parsing throws and the listener gets "ERROR".
                if (status.equals("1")) {
                    JSONObject jsonObj = new JSONObject(jsonObject.getString("records"));

                    Iterator<String> keyIterator = jsonObj.keys();

                    while (keyIterator.hasNext()) {
                        String category = keyIterator.next();
                        // Each category value must be an array; e.g. records
                        // {"Topup":[{"rs":"10"}]} yields one row PlanRecord("10", "", "", "",
                        // "Topup").
                        JSONArray jsonArray = new JSONArray(jsonObj.getString(category));

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonRecs = jsonArray.getJSONObject(i);
                            // rs is required in every plan; desc, validity and last_update default
                            // to empty strings.
                            String rs = jsonRecs.getString("rs");
                            String description = "";
                            String validity = "";
                            String lastUpdate = "";
                            if (jsonRecs.has("desc")) {
                                description = jsonRecs.getString("desc");
                            }
                            if (jsonRecs.has("validity")) {
                                validity = jsonRecs.getString("validity");
                            }
                            if (jsonRecs.has("last_update")) {
                                lastUpdate = jsonRecs.getString("last_update");
                            }

                            lastRecord = new PlanRecord(rs, description, validity, lastUpdate, category);
                            planList.add(lastRecord);

                        }


                    }
                    // Published only after every category has parsed, so a failure midway leaves
                    // the previous list in place.
                    PlanLists.rechargeList = planList;
                    listener.onResult("SUCCESS", "Load");

                } else {
                    // Any other status, including a missing one, clears rechargeList to an empty
                    // list and reports "FAILED".
                    PlanLists.rechargeList = planList;
                    listener.onResult("FAILED", "Data not found!");
                }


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
        // One retry after a 30 second timeout; with multiplier 1 the retry's timeout grows to 60
        // seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        requestQueue.add(request);
    }
}
