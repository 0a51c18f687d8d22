/*
 * Fetches a JSON array of records and turns each element into a MyRequestsListBean. It publishes
 * the list through the static AppData.myRequestsList and then signals the listener with ("REQ",
 * "Load"), so the listener reads the data from AppData rather than from the callback. sendRequest
 * stores the listener and URL on the singleton and queues a POST with this object as both Volley
 * callbacks. HTTP errors are mapped to ApiConfig messages and parse failures are reported as
 * ERROR. Both kinds of failure are recorded to Crashlytics with the URL.
 */
package com.fenmemex.request;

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
import com.fenmemex.model.MyRequestsListBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRequestsRequest implements Response.Listener, Response.ErrorListener{
    public static final String TAG = "j0";
    public static MyRequestsRequest instance;
    public static AppSession session;
    
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    /**
     * Rebuilt at the start of each handleResponse; after a successful parse it is the same list
     * object that AppData holds.
     */
    public List requestList;
    public String requestInfo = "blank";

    public MyRequestsRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static MyRequestsRequest getInstance(Context context) {
        if (instance == null) {
            instance = new MyRequestsRequest(context);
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
            // With no network response (timeout, offline), the listener gets the generic message
            // and AppData keeps the previous list.
            if (networkResponse != null && networkResponse.data != null) {
                switch (networkResponse.statusCode) {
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
                        listener.onResult("ERROR", networkResponse.statusCode+" - "+ApiConfig.genericErrorMessage);
                        break;
                }
                if(ApiConfig.debugMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        }catch (Exception ex){
            Log.e("Exception"," == "+ex);
            listener.onResult("ERROR", ex.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
    }
    public  void handleResponse(String response){
        try {
            // A fresh list for each call, so beans from an earlier reply are never mixed into this
            // one.
            requestList = new ArrayList<>();
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")){

                // Each element must be an object holding all eleven keys read below. getString
                // throws on a missing key, and that abandons the whole reply.
                JSONArray json = new JSONArray(response);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.getJSONObject(i);
                    MyRequestsListBean bean = new MyRequestsListBean();
                    bean.setPrid(object.getString("prid"));
                    bean.setAmt(object.getString("amt"));
                    bean.setPaymentmode(object.getString("paymentmode"));
                    bean.setPaymentmodeid(object.getString("paymentmodeid"));
                    bean.setDeclinereason(object.getString("declinereason"));
                    bean.setPaymentinfo(object.getString("paymentinfo"));
                    bean.setTimestamp(object.getString("timestamp"));
                    bean.setType(object.getString("type"));
                    bean.setWallettype(object.getString("wallettype"));
                    bean.setStatus(object.getString("status"));
                    bean.setSlip(object.getString("slip"));
                    requestList.add(bean);
                }
                // AppData is assigned before the listener fires, so the listener already sees the
                // new list when it reacts to "Load".
                AppData.myRequestsList = requestList;
                listener.onResult("REQ", "Load");
            }
            else{
                // The bodies "", "null" and "[]" publish the empty list, so an empty reply clears
                // what AppData held, and the listener still gets "Load".
                AppData.myRequestsList = requestList;
                listener.onResult("REQ", "Load");
            }
        }catch (Exception ex){
            // On a parse failure AppData keeps its previous list; the partly filled list stays
            // only in requestList.
            listener.onResult("ERROR", ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
            if(ApiConfig.debugMode)
                Log.e(TAG,  ex.toString());
        }
        if(ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }
    /**
     * Queues a POST with a 30-second initial timeout and Volley's default retries and backoff,
     * after the listener and URL are stored.
     */
    public void sendRequest(ResponseListener listener, String url, Map params) {

        this.listener = listener;

        Request request = new PostRequest(url, params, this, this);

        // The parameters are rendered with MapUtils.mapToString for this debug line.
        if(ApiConfig.debugMode)
            Log.e(TAG, (url+MapUtils.mapToString(params)).toString());

        requestInfo = url;
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
