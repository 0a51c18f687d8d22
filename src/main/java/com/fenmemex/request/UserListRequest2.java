/*
 * Posts a request and turns a JSON array reply into UserListBean objects, each filled from eleven
 * string fields of one element. It then publishes the list in AppData.userList and tells the
 * listener USER with Load. Empty replies ("", "null" or "[]") give ELSE with the body and leave
 * AppData untouched. Any parse failure gives ERROR with the exception text and a Crashlytics
 * record. HTTP failures are mapped by status code to ApiConfig messages under ERROR, and each
 * outcome goes to the listener stored by the latest sendRequest.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.UserListBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListRequest2 implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = UserListRequest2.class.getSimpleName();
    /**
     * Built on the first getInstance call and returned to every later caller; a context passed
     * later is ignored.
     */
    public static UserListRequest2 instance;
    public RequestQueue requestQueue;
    public Context context;
    /**
     * Raw list replaced at the start of every parse; after a successful parse it is the same
     * object as AppData.userList.
     */
    public List userList;
    public static AppSession sessionManager;
    public ResponseListener listener;

    public String requestInfo = "blank";

    public UserListRequest2(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).
                getRequestQueue();
    }

    public static UserListRequest2 getInstance(Context context) {
        if (instance == null) {
            instance = new UserListRequest2(context);
            sessionManager = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(String response) {
        parseResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors with no network response, such as timeouts, report the generic message to the
        // listener and are recorded below.
        try {

            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                // Example: a 500 reply reports the server error message, while 403 falls to the
                // default and reports "403 - " plus the generic message.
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
                if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            // Any exception raised while reporting, including one from the listener, is passed on
            // as one more ERROR result.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Runs on every error, including those already reported, so each failure is logged once
        // with the url and param names.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
    }


    public void parseResponse(String response) {
        try {
            // A fresh list per reply keeps users from an earlier reply out of this result.
            userList = new ArrayList<>();
            if (!response.equals("null") && !response.equals("")&& !response.equals("[]")) {
                JSONArray array = new JSONArray(response);
                // All eleven keys are read with getString, so one element missing any of them
                // aborts the whole reply. AppData.userList then keeps its earlier list while this
                // field holds the partial one.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    UserListBean userListBean = new UserListBean();
                    userListBean.setUsername(object.getString("username"));
                    userListBean.setName(object.getString("name"));
                    userListBean.setBalance(object.getString("balance"));
                    userListBean.setDmrbalance(object.getString("dmrbalance"));
                    userListBean.setUserid(object.getString("userid"));
                    userListBean.setOutletname(object.getString("outletname"));
                    userListBean.setIslocked(object.getString("islocked"));
                    userListBean.setCreatedby(object.getString("createdby"));
                    userListBean.setBalanced(object.getString("balanced"));
                    userListBean.setDmrbalanced(object.getString("dmrbalanced"));
                    userListBean.setIslockedout(object.getString("islockedout"));
                    userList.add(userListBean);
                }
                // The list is published before the listener is told, so a listener reading
                // AppData.userList on USER sees the new users.
                AppData.userList = userList;
                listener.onResult("USER", "Load");
            } else {
                // Unlike PackageListRequest, an empty reply does not clear the shared list; the
                // listener only gets ELSE with the raw body.
                listener.onResult("ELSE", response);
            }
        } catch (Exception ex) {
            listener.onResult("ERROR", ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
            if (ApiConfig.debugMode) Log.e(TAG, ex.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(final ResponseListener listener, String req_url, final Map<String, String> parms) {
        this.listener = listener;
        final PostRequest stringRequest = new PostRequest(req_url,
                parms, this, this);

        // Debug logging prints the full parameter values, while requestInfo below keeps only their
        // names, such as users.php[userid].
        if (ApiConfig.debugMode) Log.e(TAG, req_url + parms.toString());
        requestInfo = req_url+parms.keySet().toString();

        // 30 s timeout, one retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }
}
