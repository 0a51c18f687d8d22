/*
 * Posts a bill lookup and parses the reply, an object with a "success" flag and a "data" array of
 * bills, into three lists published in AppData: the bills, and all their AddInfo and AmtInfo
 * entries. sendRequest first sets AppData.viewBillList to null, stores the listener and queues the
 * POST. Volley then calls onResponse, which parses the reply, or onErrorResponse, which maps the
 * HTTP status to an "ERROR" message. A finished parse reaches the listener as "BILL" with the
 * success value, an empty body as "BILL" with the body, and a parse failure as "ERROR".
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
import com.fenmemex.model.AddInfo;
import com.fenmemex.model.AmtInfo;
import com.fenmemex.model.ViewBillBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewBillRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "o1";
    public static ViewBillRequest instance;
    public static AppSession appSession;
    public Context context;
    public ResponseListener listener;
    public RequestQueue requestQueue;
    /**
     * Rebuilt on each parse along with the two lists below.
     */
    public List bills;
    /**
     * Gathers the AmtInfo entries of all bills, in bill order. Nothing links an entry back to its
     * bill.
     */
    public List amtInfos;
    /**
     * Gathers the AddInfo entries of all bills in the same way, filled only when success is
     * "true".
     */
    public List addInfos;
    /**
     * Holds the URL and parameter names of the latest lookup for Crashlytics, and is overwritten
     * by each sendRequest.
     */
    public String lastRequest = "blank";

    public ViewBillRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static ViewBillRequest getInstance(Context context) {
        if (instance == null) {
            instance = new ViewBillRequest(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast requires the reply to be a String, so parseViewBill receives text.
        parseViewBill((String) response);
    }


    /**
     * Failures without a network response body, such as timeouts, give the generic message.
     * Because sendRequest cleared AppData.viewBillList, it stays null in that case.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = error.networkResponse.statusCode;
                // Example: a 500 gives serverErrorMessage, and a 302 that arrives as an error
                // gives "302 - " followed by genericErrorMessage.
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
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void parseViewBill(String response) {
        try {
            // Cleared before the empty check, so after an empty reply these fields are empty lists
            // while AppData keeps its own values.
            bills = new ArrayList<>();
            addInfos = new ArrayList<>();
            amtInfos = new ArrayList<>();

            // Unlike the other request classes, an empty body still gives "BILL", with the body as
            // the message; AppData.viewBillList stays null from sendRequest.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("BILL", response);
            } else {
                JSONObject object = new JSONObject(response);
                // A missing "success" key throws here and ends in the catch with "ERROR".
                String success = object.getString("success");
                if(success.equals("true")) {
                    // Each bill needs all ten fields below plus AddInfo and AmtInfo arrays.
                    // Example: two bills carrying 2 and 1 AddInfo entries give bills of size 2 and
                    // addInfos of size 3.
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ViewBillBean bean = new ViewBillBean();
                        bean.setDueDate(jsonObject.getString("dueDate"));
                        bean.setBillAmount(jsonObject.getString("billAmount"));
                        bean.setStatusMessage(jsonObject.getString("statusMessage"));
                        bean.setAcceptPayment(jsonObject.getString("acceptPayment"));
                        bean.setAcceptPartPay(jsonObject.getString("acceptPartPay"));
                        bean.setMaxBillAmount(jsonObject.getString("maxBillAmount"));
                        bean.setCustomername(jsonObject.getString("customername"));
                        bean.setBillnumber(jsonObject.getString("billnumber"));
                        bean.setBilldate(jsonObject.getString("billdate"));
                        bean.setBillperiod(jsonObject.getString("billperiod"));

                        JSONArray infoAdd = jsonObject.getJSONArray("AddInfo");
                        if(infoAdd.length() > 0) {
                            for(int j=0; j< infoAdd.length(); j++) {
                                JSONObject obj = infoAdd.getJSONObject(j);
                                AddInfo info = new AddInfo();
                                info.setName(obj.getString("name"));
                                info.setValue(obj.getString("value"));

                                addInfos.add(info);
                            }
                        }

                        JSONArray amtAdd = jsonObject.getJSONArray("AmtInfo");
                        if(amtAdd.length() > 0) {
                            for(int j=0; j< amtAdd.length(); j++) {
                                JSONObject obj = amtAdd.getJSONObject(j);
                                AmtInfo info = new AmtInfo();
                                info.setName(obj.getString("name"));
                                info.setValue(obj.getString("value"));

                                amtInfos.add(info);
                            }
                        }

                        bills.add(bean);
                    }
                }
                else if(success.equals("false")) {
                    // A "false" reply reads the same ten fields but skips AddInfo and AmtInfo, so
                    // those two lists are published empty.
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ViewBillBean bean = new ViewBillBean();
                        bean.setDueDate(jsonObject.getString("dueDate"));
                        bean.setBillAmount(jsonObject.getString("billAmount"));
                        bean.setStatusMessage(jsonObject.getString("statusMessage"));
                        bean.setAcceptPayment(jsonObject.getString("acceptPayment"));
                        bean.setAcceptPartPay(jsonObject.getString("acceptPartPay"));
                        bean.setMaxBillAmount(jsonObject.getString("maxBillAmount"));
                        bean.setCustomername(jsonObject.getString("customername"));
                        bean.setBillnumber(jsonObject.getString("billnumber"));
                        bean.setBilldate(jsonObject.getString("billdate"));
                        bean.setBillperiod(jsonObject.getString("billperiod"));

                        bills.add(bean);
                    }
                }

                // Reached for any success value; for a value other than "true" or "false", all
                // three lists are published empty. Publishing happens only after every loop
                // completes, so an exception leaves viewBillList null and the other two lists as
                // they were.
                AppData.viewBillList = bills;
                AppData.addInfoList = addInfos;
                AppData.amountInfoList = amtInfos;
                listener.onResult("BILL", success);
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }

            // Records the raw reply with the request summary, so the failing body can be seen in
            // the report.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
        }

        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        // Until a parse completes, readers of AppData.viewBillList see null rather than the
        // previous bills. Errors and empty replies never set it again.
        AppData.viewBillList = null;
        this.listener = responseListener;

        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));
        }
        lastRequest = url.toString() + params.keySet().toString();
        // Uses a 30000 ms timeout with Volley's default of one retry and a backoff multiplier of
        // 1.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

}
