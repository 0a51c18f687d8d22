/*
 * Fetches the latest transactions. The reply is a bare JSON array whose entries become LastTenBean
 * objects, published in AppData.lastTenList; the raw reply goes to the listener under the tag
 * "LAST" and is then saved through AppSession. Any Volley error reaches the listener as "ERROR"
 * with the error text, and parse failures do the same with the exception text. Nothing here is
 * recorded in Crashlytics, and no request key is kept.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.LastTenBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastTenRequest implements Response.Listener, Response.ErrorListener {

    public static LastTenRequest instance;
    /**
     * handleResponse saves through this static, so getInstance must have run once before a
     * non-empty reply arrives.
     */
    public static AppSession appSession;
    public static final String TAG = LastTenRequest.class.getSimpleName();

    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Rebuilt on every reply, even an empty one, so AppData.lastTenList always points at the list
     * from the latest reply.
     */
    public List beans;

    public LastTenRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static LastTenRequest getInstance(Context context) {
        if (instance == null) {
            instance = new LastTenRequest(context);
            appSession = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every failure, with or without a server reply, gives "ERROR" plus the Volley error text;
        // there is no mapping by status code here.
        listener.onResult("ERROR", error.toString());
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    public void handleResponse(String response) {
        try {
            beans = new ArrayList();
            // A reply of "null", "" or "[]" still publishes an empty list and calls the listener
            // with "LAST", but nothing is saved, so the last stored reply stays in AppSession.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // The reply must be a top-level array; a JSON object here throws and gives
                // "ERROR".
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    LastTenBean bean = new LastTenBean();

                    // All twelve keys are required in every entry; one missing key throws before
                    // AppData is updated.
                    bean.setProvidername(object.getString("providername"));
                    bean.setMn(object.getString("mn"));
                    bean.setAmt(object.getString("amt"));
                    bean.setDeduction(object.getString("deduction"));
                    bean.setBalance(object.getString("balance"));
                    bean.setOptranid(object.getString("optranid"));
                    bean.setStatus(object.getString("status"));
                    bean.setTimestamp(object.getString("timestamp"));
                    bean.setIsrefundrequest(object.getString("isrefundrequest"));
                    bean.setIsrefundprocessed(object.getString("isrefundprocessed"));
                    bean.setReqid(object.getString("reqid"));
                    bean.setTranid(object.getString("tranid"));
                    beans.add(bean);
                }
                // AppData is set before the listener runs, and the reply is saved only after the
                // listener returns; if the listener throws, the save is skipped and the listener
                // is called again with "ERROR".
                AppData.lastTenList = beans;
                listener.onResult("LAST", response);
                appSession.saveLastTenResponse(response);
            } else {
                AppData.lastTenList = beans;
                listener.onResult("LAST", response);
            }

        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }

        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        PostRequest postRequest = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode)
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));

        // 30-second timeout per attempt, with Volley's default retries and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }
}
