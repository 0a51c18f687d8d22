/*
 * Posts a plan lookup and converts the JSON reply into PlanItem entries that are published as
 * PlanLists.planList, after which the ResponseListener hears "SUCCESS". The single static instance
 * keeps the listener and request summary set by sendRequest for the Volley callbacks onResponse
 * and onErrorResponse, both of which report through that listener. Parsing reads records as an
 * object with two optional sections, "Plan" and "Add-On Pack", whose entries carry a price table
 * under rs keyed by duration. Entries keep their section name, and plans come before add-on packs
 * in the list.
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
import com.fenmemex.plan.model.PlanItem;
import com.fenmemex.plan.planutils.PlanLists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanListRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "c";
    /**
     * Shared across callers; a second sendRequest before the first reply arrives redirects both
     * replies to the second listener.
     */
    public static PlanListRequest instance;
    public static AppSession session;
    public RequestQueue requestQueue;
    public Context context;
    public ResponseListener listener;
    /**
     * Holds the URL and parameter names, not their values, for Crashlytics messages.
     */
    public String requestInfo = "blank";
    /**
     * A fresh list per reply, published in full only once both sections have parsed.
     */
    public List planList;
    public PlanItem lastPlan;

    public PlanListRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    //Returns the single instance of this class, creates one if it does not already exist.
    public static PlanListRequest getInstance(Context context) {
        // The context passed on the first call is kept for the lifetime of the instance; later
        // contexts are ignored.
        if (instance == null) {
            instance = new PlanListRequest(context);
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
            // A missing network response is reported to the listener as a generic error.
            if (networkResponse != null && networkResponse.data != null) {
                int statusCode = networkResponse.statusCode;
                // 404, 500, 503 and 504 map to dedicated ApiConfig messages; other codes, for
                // example 429, yield "429 - " plus the generic message.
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
        // Recorded for every network error regardless of which branch reported it.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // Built before the empty check, but on an empty reply it is not published, so
            // PlanLists.planList keeps its previous value.
            planList = new ArrayList<>();
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "No Record Found!");
            } else {

                JSONObject jsonObject = new JSONObject(response);

                JSONObject jsonRecs = null;
                JSONArray jsonArray = null;

                if (jsonObject.has("records")) {
                    String records = jsonObject.getString("records");
                }
                String status = "";

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }

                // With any status other than the text "1", no entries are read, yet the empty list
                // is still published and "SUCCESS" reported.
                if (status.equals("1")) {
                    // When status is "1", records is required and must be an object; keys in it
                    // other than the two sections are ignored.
                    JSONObject jsonObj = new JSONObject(jsonObject.getString("records"));

                    // Each section is optional; a reply with only "Add-On Pack" still parses.
                    if (jsonObj.has("Plan")) {

                        jsonArray = new JSONArray(jsonObj.getString("Plan"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonRecs = jsonArray.getJSONObject(i);

                            // Durations absent from the price table, or all four when rs is
                            // missing, stay "0".
                            String month = "0";
                            String quarterly = "0";
                            String halfYearly = "0";
                            String yearly = "0";
                            if (jsonRecs.has("rs")) {
                                // jsonObject is reused for the price table; the section checks
                                // below read jsonObj, so replacing the outer reply object here
                                // does not affect them.
                                jsonObject = new JSONObject(jsonRecs.getString("rs"));
                                // Keys are matched exactly, e.g. rs {"1 MONTHS":"150","1
                                // YEAR":"1500"} gives month 150, quarterly 0, halfYearly 0 and
                                // yearly 1500, all as strings.
                                if (jsonObject.has("1 MONTHS")) {
                                    month = jsonObject.getString("1 MONTHS");
                                } else {
                                    month = "0";
                                }
                                if (jsonObject.has("3 MONTHS")) {
                                    quarterly = jsonObject.getString("3 MONTHS");
                                } else {
                                    quarterly = "0";
                                }
                                if (jsonObject.has("6 MONTHS")) {
                                    halfYearly = jsonObject.getString("6 MONTHS");
                                } else {
                                    halfYearly = "0";
                                }
                                if (jsonObject.has("1 YEAR")) {
                                    yearly = jsonObject.getString("1 YEAR");
                                } else {
                                    yearly = "0";
                                }
                            }

                            String desc = "";
                            String planName = "";
                            String lastUpdate = "";
                            // desc, plan_name and last_update are optional and default to empty
                            // strings.
                            if (jsonRecs.has("desc")) {
                                desc = jsonRecs.getString("desc");
                            }
                            if (jsonRecs.has("plan_name")) {
                                planName = jsonRecs.getString("plan_name");
                            }
                            if (jsonRecs.has("last_update")) {
                                lastUpdate = jsonRecs.getString("last_update");
                            }

                            // The last argument labels the entry with its section, "Plan" here and
                            // "Add-On Pack" below.
                            lastPlan = new PlanItem(month, quarterly, halfYearly, yearly, desc, planName, lastUpdate, "Plan");
                            planList.add(lastPlan);

                        }
                    }

                    if (jsonObj.has("Add-On Pack")) {

                        // Same parsing as the "Plan" section; a malformed entry in either throws,
                        // sending "ERROR" and leaving planList unpublished.
                        jsonArray = new JSONArray(jsonObj.getString("Add-On Pack"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonRecs = jsonArray.getJSONObject(i);

                            String month = "0";
                            String quarterly = "0";
                            String halfYearly = "0";
                            String yearly = "0";
                            // If rs is present but not a JSON object, construction throws and the
                            // whole reply fails.
                            if (jsonRecs.has("rs")) {
                                jsonObject = new JSONObject(jsonRecs.getString("rs"));
                                if (jsonObject.has("1 MONTHS")) {
                                    month = jsonObject.getString("1 MONTHS");
                                } else {
                                    month = "0";
                                }
                                if (jsonObject.has("3 MONTHS")) {
                                    quarterly = jsonObject.getString("3 MONTHS");
                                } else {
                                    quarterly = "0";
                                }
                                if (jsonObject.has("6 MONTHS")) {
                                    halfYearly = jsonObject.getString("6 MONTHS");
                                } else {
                                    halfYearly = "0";
                                }
                                if (jsonObject.has("1 YEAR")) {
                                    yearly = jsonObject.getString("1 YEAR");
                                } else {
                                    yearly = "0";
                                }
                            }

                            String desc = "";
                            String planName = "";
                            String lastUpdate = "";
                            if (jsonRecs.has("desc")) {
                                desc = jsonRecs.getString("desc");
                            }
                            if (jsonRecs.has("plan_name")) {
                                planName = jsonRecs.getString("plan_name");
                            }
                            if (jsonRecs.has("last_update")) {
                                lastUpdate = jsonRecs.getString("last_update");
                            }

                            lastPlan = new PlanItem(month, quarterly, halfYearly, yearly, desc, planName, lastUpdate, "Add-On Pack");
                            planList.add(lastPlan);

                        }
                    }

                }

                // Publishing after both sections means the shared list holds a complete parse, not
                // a partial one.
                PlanLists.planList = planList;
                listener.onResult("SUCCESS", "Load");

            }
        } catch (Exception e) {
            // Also reached when response is null, since equals is then called on null.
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
        // 30 seconds for the first try and one retry at 60 seconds, since multiplier 1 adds the
        // current timeout once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        requestQueue.add(request);
    }
}
