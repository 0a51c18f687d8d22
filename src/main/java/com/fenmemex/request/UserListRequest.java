/*
 * Posts a request for a user list, parses the JSON array into UserListBean objects and publishes
 * them to AppData.userList before telling the listener "USER". Unlike the other request classes,
 * sendRequest builds a fresh UserListRequest for each call and makes it the Volley callback
 * target, copying the listener and requestInfo onto it, so each reply is handled by the object
 * made for its own request. Errors reach that object's listener as "ERROR", and an empty reply
 * gives "NOUSER".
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
import com.fenmemex.model.UserListBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "k1";
    public static UserListRequest instance = null;
    public static AppSession sessionManager = null;
    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public String requestInfo = "blank";
    /**
     * Holds UserListBean objects, rebuilt on each parse on whichever instance handled the reply,
     * and shared through AppData.userList.
     */
    public List userList;

    public UserListRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Created on the first call only; its context is the one each per-call instance inherits in
     * sendRequest.
     */
    public static UserListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new UserListRequest(context);
            sessionManager = new AppSession(context);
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
            // No HTTP response, as with a timeout, is reported to the listener as a generic
            // error.
            if (error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    if (error.networkResponse.statusCode == 404)
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                    else if (error.networkResponse.statusCode == 500)
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                    else if (error.networkResponse.statusCode == 503)
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                    else if (error.networkResponse.statusCode == 504)
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                    else
                        listener.onResult("ERROR", error.networkResponse.statusCode + " - " + ApiConfig.genericErrorMessage);
                    if (ApiConfig.debugMode)
                        Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);

            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            userList = new ArrayList<UserListBean>();
            // NOUSER carries a fixed message rather than the body.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("NOUSER", "No Record Found!");
            } else {

                // The body must be a top-level JSON array; an object body throws and ends in the
                // catch as ERROR.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    UserListBean userListBean = new UserListBean();
                    // Every field is read with getString, which throws when a key is missing, so
                    // one incomplete user fails the whole list and AppData.userList keeps its
                    // earlier value.
                    userListBean.setUsername(jsonObject.getString("username"));
                    userListBean.setName(jsonObject.getString("name"));
                    userListBean.setBalance(jsonObject.getString("balance"));
                    userListBean.setDmrbalance(jsonObject.getString("dmrbalance"));
                    userListBean.setUserid(jsonObject.getString("userid"));
                    userListBean.setOutletname(jsonObject.getString("outletname"));
                    userListBean.setIslocked(jsonObject.getString("islocked"));
                    userListBean.setCreatedby(jsonObject.getString("createdby"));
                    userListBean.setBalanced(jsonObject.getString("balanced"));
                    userListBean.setDmrbalanced(jsonObject.getString("dmrbalanced"));
                    userListBean.setIslockedout(jsonObject.getString("islockedout"));
                    userList.add(userListBean);
                }

                // Published before the listener call, so the listener can read AppData.userList
                // when it sees "USER".
                AppData.userList = userList;
                listener.onResult("USER", "Load");

            }

        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + response));
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener listener, String url, final Map params) {
        // The singleton keeps this listener too, though callbacks for this request go to the
        // per-call object below.
        this.listener = listener;
        // The per-call object gets the singleton's context, and its constructor fetches the queue
        // VolleyQueueManager holds for that context.
        UserListRequest call = new UserListRequest(context);
        call.listener = listener;
        // The new object, not this one, receives the Volley callbacks, so handleResponse and
        // onErrorResponse run on it with its own listener and requestInfo.
        Request request = new PostRequest(url, params, call, call);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        requestInfo = url.toString() + params.keySet().toString();
        // Copied so that Crashlytics reports from the per-call object carry this request's tag
        // instead of "blank".
        call.requestInfo = requestInfo;
        // 30-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
