/*
 * Sends a balance POST through the shared Volley queue and turns the reply into a RechargeBean
 * handed to an OperatorListener. A caller gets the one shared instance from getInstance, then
 * calls sendRequest, which stores the listener and the host plus parameter names before queuing.
 * Volley later calls onResponse, which passes the body to parseResponse, or it calls
 * onErrorResponse. Both callbacks report through whichever listener the latest sendRequest stored,
 * and both send the stored request text to Crashlytics when something fails.
 */
package com.fenmemex.ipaydmr.ipayrequestmanager;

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
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DmrBalanceRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "n";
    /**
     * Created once by getInstance and then shared, so the Context of the first caller is the one
     * kept.
     */
    public static DmrBalanceRequest instance;
    public RequestQueue requestQueue;
    public Context context;

    /**
     * Holds the host plus parameter names from the latest sendRequest and prefixes every
     * Crashlytics report; it reads "blank" until a request is sent.
     */
    public String lastRequestData = "blank";
    public static AppSession appSession;
    public RechargeBean rechargeBean;
    public OperatorListener listener;

    public DmrBalanceRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    public static DmrBalanceRequest getInstance(Context context) {
        if (instance == null) {
            instance = new DmrBalanceRequest(context);
            // appSession is static and is set only when the instance is first built; Context
            // arguments on later calls are ignored.
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast needs the request to deliver its body as a String; any other type throws
        // ClassCastException here.
        parseResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try{
            // Errors without a network response, such as timeouts or no connection, report the
            // generic error message to the listener and are also recorded in Crashlytics below.
            if(error.networkResponse!=null &&error.networkResponse.data!=null){
                // Maps the HTTP status to a fixed ApiConfig message; for example, a 502 falls to
                // default and yields genericErrorMessage.
                switch (error.networkResponse.statusCode){
                    case 404:
                        listener.onResult("ERROR", ApiConfig.notFoundMessage, null);
                        break;
                    case 500:
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage, null);
                        break;
                    case 503:
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage, null);
                        break;
                    case 504:
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage, null);
                        break;
                    default:
                        listener.onResult("ERROR", ApiConfig.genericErrorMessage, null);
                        break;
                }
                if (ApiConfig.debugMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());

            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage, null);
            }
        }catch (Exception e){
            e.printStackTrace();
            listener.onResult("ERROR", ApiConfig.genericErrorMessage, null);
        }

        // Runs on every error, so the failed host and param names reach the crash report.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestData + " " + error.toString()));
    }

    public void parseResponse(String response) {

        try {
            //convert the json string back to object


            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // Wrapping in brackets lets a single JSON object parse as a one-element array:
                // {"reqid":"9",...} becomes [{"reqid":"9",...}] with length 1. A body that is
                // already an array becomes nested, and getJSONObject then throws.
                StringBuffer strbuf = new StringBuffer("[");
                strbuf.append(response).append("]");
                JSONArray jsonarray = new JSONArray(strbuf.toString());
                rechargeBean = new RechargeBean();
                // Every pass writes into the same bean, so with several objects the last one's
                // values win; a missing key makes getString throw and ends in the catch block.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject j = jsonarray.getJSONObject(i);
                    rechargeBean.setReqid(j.getString("reqid"));
                    rechargeBean.setStatus(j.getString("status"));
                    rechargeBean.setRemark(j.getString("remark"));
                    rechargeBean.setBalance(j.getString("balance"));
                    rechargeBean.setMn(j.getString("mn"));
                    rechargeBean.setField1(j.getString("field1"));
                    rechargeBean.setEc(j.getString("ec"));


                }
                // Success reports the code "RVB0" with the server's status string as the message.
                listener.onResult("RVB0", rechargeBean.getStatus(), rechargeBean);

                // The static secondary listener is told only after a parsed success, and only
                // after the main listener.
                if (null != ApiConfig.secondaryListener) {
                    ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "BAL", "BAL", "BAL");
                }
            } else {

                listener.onResult("ELSE", "Data not available at this time", null);
            }


        } catch (Exception e) {
            // A null response also lands here, because the equals calls above throw
            // NullPointerException; the raw response text goes into the Crashlytics report.
            listener.onResult("ERROR", e.toString(), null);
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestData + " " + response));
            if (ApiConfig.debugMode)
                Log.e(TAG, e.toString());
        }

        if (ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);


    }

    public void sendRequest(OperatorListener context, String host, Map params) {
        this.listener = context;
        Request jsonReq = new PostRequest(host, params, this, this);

        if (ApiConfig.debugMode)
            Log.e(TAG, host.toString() + params.toString());
        lastRequestData = host.toString() + params.keySet().toString();
        // Timeout of 300000 ms with one retry; Volley's backoff multiplier of 1.0 raises the
        // retry's timeout to 600000 ms.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(jsonReq);
    }

}
