/*
 * Posts a request through the shared Volley queue and turns the JSON reply into a result code and
 * message for a ResponseListener. sendRequest stores the listener and queues a PostRequest that
 * names this object as both success and error callback, so Volley answers through onResponse,
 * which hands the body to parseResponse, or through onErrorResponse. For a reply with status 0,
 * type 33 and status id 0, parseResponse builds EkoTransaction entries from data.limit into
 * AppData.ekoLimits and writes the customer details from data into the AppSession. getInstance
 * shares one instance and one session, so the listener set by the latest sendRequest receives
 * every later callback.
 */
package com.fenmemex.ekodmr.ekorequestmanager;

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
import com.fenmemex.ekodmr.ekomodel.EkoTransaction;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LimitBalanceHandler implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "h";

    public Context context;
    /**
     * Held statically and created on the first getInstance call; later calls return it and ignore
     * the Context they pass.
     */
    public static LimitBalanceHandler instance;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * Static and built once with the first Context, together with instance, so every caller shares
     * this AppSession.
     */
    public static AppSession session;
    /**
     * Replaced by a new list at the start of each parseResponse; after a limit reply it is the
     * same list object that AppData.ekoLimits holds.
     */
    public List results;

    public LimitBalanceHandler(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static LimitBalanceHandler getInstance(Context context) {
        if (instance == null) {
            instance = new LimitBalanceHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {

        // The cast assumes PostRequest delivers the body as a String; it sits outside
        // parseResponse's try, so a ClassCastException would not be caught here.
        String resp = (String) response;
        parseResponse(resp);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any failure Volley reports, including a timeout after the one retry, reaches the
        // listener as "ERROR" with the error text.
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    public void parseResponse(final String response) {
        try {
            results = new ArrayList();
            JSONObject jsonObject = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);

            } else {
                // getString throws JSONException if any of these four keys is missing, which ends
                // in the catch as "ERROR"; it also turns numbers into text, so {"status":0} reads
                // as "0".
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                String response_type_id = jsonObject.getString("response_type_id");
                String response_status_id = jsonObject.getString("response_status_id");

                // Every branch compares strings exactly, and a reply that fits no branch is passed
                // on as (status, message).
                if (status.equals("463") && response_type_id.equals("-1") && response_status_id.equals("1")) {

                    listener.onResult(status, message);

                } else if (status.equals("0") && response_type_id.equals("33") && response_status_id.equals("0")) {


                    // Becomes "true" when any limit entry uses pipe 9
                    String isPipe9 = "false";
                    /*Data Section*/
                    JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                    // data is read with getString and parsed again, which works whether the server
                    // sends it as a nested object or as JSON text.
                    JSONArray jsonArray = dataObj.getJSONArray("limit");

                    for (int o = 0; o < jsonArray.length(); o++) {

                        JSONObject object = jsonArray.getJSONObject(o);

                        EkoTransaction eko = new EkoTransaction();
                        // Each JSON key is stored through the setter beside it, so readers of
                        // AppData.ekoLimits must use the matching getter, e.g. getMobile for
                        // "remaining" and getCode for "pipe".
                        eko.setName(object.getString("is_registered"));
                        eko.setMobile(object.getString("remaining"));
                        eko.setAmount(object.getString("status"));
                        eko.setDate(object.getString("priority"));
                        eko.setStatus(object.getString("name"));
                        eko.setReference(object.getString("used"));
                        eko.setCode(object.getString("pipe"));

                        // Entries with pipes "2" then "9" leave isPipe9 as "true"; within one
                        // reply it never goes back to "false".
                        if (object.getString("pipe").equals("9")) {
                            isPipe9 = "true";
                        }

                        results.add(eko);

                    }
                    // Published only after every entry parsed; a bad entry throws before this
                    // line, so AppData.ekoLimits keeps its previous list.
                    AppData.ekoLimits = results;

                    // All eight keys must exist in data, or the catch reports "ERROR" and neither
                    // the "00" callback nor the session update happens.
                    String balance = dataObj.getString("balance");
                    String name = dataObj.getString("name");
                    String state = dataObj.getString("state");
                    String customer_id_type = dataObj.getString("customer_id_type");
                    String customer_id = dataObj.getString("customer_id");
                    String state_desc = dataObj.getString("state_desc");
                    String currency = dataObj.getString("currency");
                    String mobile = dataObj.getString("mobile");


                    // The listener runs before the session is written, so an onResult that reads
                    // customer details from the session at once still sees the previous values.
                    listener.onResult("00", isPipe9);
                    session.setCustomerId(customer_id);
                    session.setCustomerDetails(balance, name, state, customer_id_type, customer_id, state_desc, currency, mobile);


                } else if (status.equals("0") && response_type_id.equals("37")) {


                    // Type 37 with status 0 sends only data.name, under code "01";
                    // response_status_id is not checked in this branch.
                    JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                    String name = dataObj.getString("name");

                    listener.onResult("01", name);


                } else {
                    listener.onResult(status, message);
                }
            }

        } catch (Exception e) {
            // The raw body goes to Crashlytics ahead of the exception, so the report shows what
            // failed to parse.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        // Runs after both the normal and the error path, so in debug mode every body is logged.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, final Map params) {
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        //Setting the retry policy and adding the request to the queue
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0F));

        // Queued with the policy above: a 30 s timeout and one retry; Volley adds timeout times
        // the multiplier 1.0 before retrying, so the retry waits up to 60 s.
        requestQueue.add(request);
    }
}
