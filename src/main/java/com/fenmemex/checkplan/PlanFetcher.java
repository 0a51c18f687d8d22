/*
 * Sends a POST request for DTH plans through a shared Volley queue and turns the JSON reply into
 * PlanItem objects. sendRequest stores the caller's ResponseListener, so the latest caller
 * receives the outcome of whichever request finishes. onResponse hands the body to parsePlans,
 * which publishes the list to the static PlanLists.planList before reporting "DTHPLAN". Failures
 * reach the listener as "ERROR" and are recorded in Crashlytics together with the latest URL and
 * parameter names. getInstance keeps one shared fetcher.
 */
package com.fenmemex.checkplan;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.plan.model.PlanItem;
import com.fenmemex.plan.planutils.PlanLists;

public class PlanFetcher implements Response.Listener<String>, Response.ErrorListener {

    private final static String TAG = "e";
    private ResponseListener listener;
    private List<PlanItem> plans;
    private RequestQueue requestQueue;
    private static AppSession session;
    private Context context;
    private PlanItem lastPlan;
    /**
     * URL and parameter names of the last sendRequest call, used only as context in Crashlytics
     * reports. It reads "blank" until the first request.
     */
    private String lastRequest = "blank";

    private static PlanFetcher instance;

    public PlanFetcher(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Creates the shared instance lazily on the first call. That call's Context is the one kept,
     * and contexts passed later are ignored.
     */
    public static PlanFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new PlanFetcher(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            // The listener receives "ERROR" and the Volley error text. sendRequest must have run
            // first, since it is the only place that sets listener.
            listener.onResult("ERROR", error.toString());
            if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());

        }
        // lastRequest holds the URL and parameter names of the latest request, not necessarily of
        // the one that failed, when requests overlap.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    @Override
    public void onResponse(String response) {
        parsePlans(response);

    }

    /**
     * Expects an object whose "status" is the string "1" and whose "records" holds an object with
     * "Plan" and "Add-On Pack" arrays. Each item may carry an "rs" object keyed "1 MONTHS", "3
     * MONTHS", "6 MONTHS" and "1 YEAR". Any absent key leaves that price at "0", which
     * DthPlanAdapter treats as no such period.
     */
    public void parsePlans(String result) {

        try {
            // A new list on each call, so a second response replaces the plans instead of
            // appending to them.
            plans = new ArrayList<>();
            // These three bodies count as no data and are reported as "ELSE".
            if (!result.equals("null") && !result.equals("") && !result.equals("[]")) {
                String data = "";
                String status = "";
                JSONObject json = new JSONObject(result);
                if (json.has("records")) data = json.getString("records");

                if (json.has("status")) status = json.getString("status");

                // For any other status no items are parsed, yet the empty list is still published
                // and "DTHPLAN" reported below.
                if (status.equals("1")) {

                    JSONObject jObject = new JSONObject(json.getString("records"));
                    String oneMonthPrice, threeMonthPrice, sixMonthPrice, oneYearPrice;
                    String desc, lastUpdate, planName;

                    if (jObject.has("Plan")) {
                        JSONArray jArray = new JSONArray(jObject.getString("Plan"));

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = jArray.getJSONObject(i);
                            // Reset for each item so prices from the previous item never carry
                            // over.
                            oneMonthPrice = threeMonthPrice = sixMonthPrice = oneYearPrice = "0";

                            if (object.has("rs")) {
                                JSONObject rsObj = new JSONObject(object.getString("rs"));
                                if (rsObj.has("1 MONTHS")) oneMonthPrice = rsObj.getString("1 MONTHS");
                                if (rsObj.has("3 MONTHS")) threeMonthPrice = rsObj.getString("3 MONTHS");
                                if (rsObj.has("6 MONTHS")) sixMonthPrice = rsObj.getString("6 MONTHS");
                                if (rsObj.has("1 YEAR")) oneYearPrice = rsObj.getString("1 YEAR");
                            }

                            desc = (object.has("desc")) ? object.getString("desc") : "";
                            planName = (object.has("plan_name")) ? object.getString("plan_name") : "";
                            lastUpdate = (object.has("last_update")) ? object.getString("last_update") : "";


                            // The last argument is the type tag that PlanSearchFragment compares
                            // with its "type" argument. "Plan" items are added before add-ons.
                            lastPlan = new PlanItem(oneMonthPrice,
                                    threeMonthPrice, sixMonthPrice, oneYearPrice,
                                    desc, planName, lastUpdate, "Plan");

                            plans.add(lastPlan);
                        }
                    }

                    if (jObject.has("Add-On Pack")) {
                        JSONArray jArray = new JSONArray(jObject.getString("Add-On Pack"));

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = jArray.getJSONObject(i);
                            oneMonthPrice = threeMonthPrice = sixMonthPrice = oneYearPrice = "0";

                            if (object.has("rs")) {
                                JSONObject rsObj = new JSONObject(object.getString("rs"));
                                if (rsObj.has("1 MONTHS")) oneMonthPrice = rsObj.getString("1 MONTHS");
                                if (rsObj.has("3 MONTHS")) threeMonthPrice = rsObj.getString("3 MONTHS");
                                if (rsObj.has("6 MONTHS")) sixMonthPrice = rsObj.getString("6 MONTHS");
                                if (rsObj.has("1 YEAR")) oneYearPrice = rsObj.getString("1 YEAR");
                            }

                            desc = (object.has("desc")) ? object.getString("desc") : "";
                            planName = (object.has("plan_name")) ? object.getString("plan_name") : "";
                            lastUpdate = (object.has("last_update")) ? object.getString("last_update") : "";


                            lastPlan = new PlanItem(oneMonthPrice,
                                    threeMonthPrice, sixMonthPrice, oneYearPrice,
                                    desc, planName, lastUpdate, "Add-On Pack");

                            plans.add(lastPlan);

                        }
                    }


                }

                // Published to the static holder before the listener fires, so a screen opened
                // from the callback finds the list ready.
                PlanLists.planList = plans;
                listener.onResult("DTHPLAN", "Load");
            } else {
                listener.onResult("ELSE", "No Record Found!");
            }
        } catch (Exception e) {
            // A malformed body lands here. The raw body goes to Crashlytics with the last
            // request's URL and parameter names.
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + result));
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + result);

    }

    /**
     * This object is both the success and the error listener, so each reply comes back to
     * onResponse or onErrorResponse. lastRequest keeps parameter key names only; the values are
     * not included in it.
     */
    public void sendRequest(ResponseListener listener, final String url, final Map<String, String> params) {

        this.listener = listener;
        Request stringRequest = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());
        lastRequest = url.toString() + params.keySet().toString();
        // 30000 ms timeout with one retry. On retry Volley adds timeout × 1.0, so the second
        // attempt may wait 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, 1, 1.0f));
        requestQueue.add(stringRequest);

    }
}
