/*
 * Posts a request through the shared Volley queue and parses a JSON array of packages into
 * PackageBean objects with id and name. It publishes the list in AppData.packageList and tells the
 * listener PK with Load. HTTP failures are mapped by status code to user messages under ERROR. The
 * single instance is its own Volley callback, so listener and requestInfo hold whatever the latest
 * sendRequest stored, and every reply or error goes to that listener. Each failure is also
 * recorded in Crashlytics with the stored request info.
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
import com.fenmemex.model.PackageBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageListRequest implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = PackageListRequest.class.getSimpleName();
    public static PackageListRequest instance;
    public RequestQueue requestQueue;
    public Context context;
    /**
     * Raw list rebuilt on every parse; after a good parse it is the same object that is assigned
     * to AppData.packageList.
     */
    public List packageList;
    public static AppSession sessionManager;
    public ResponseListener listener;
    public String requestInfo = "blank";

    public PackageListRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).
                getRequestQueue();
    }

    public static PackageListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PackageListRequest(context);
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
        try {

            // Errors without a network response report a generic error and a crash record.
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                // Example: a 502 reply falls to the default branch and reports "502 - " followed
                // by the generic message.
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
            // Any exception raised while reporting, including one from the listener, is turned
            // into one more ERROR result carrying its text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
    }


    public void parseResponse(String response) {
        try {
            // Starting from a new list means items from an earlier reply are never mixed in.
            packageList = new ArrayList<>();
            if (!response.equals("null") && !response.equals("")&& !response.equals("[]")) {
                JSONArray array = new JSONArray(response);
                // A missing id or name in any element throws, so the whole reply is rejected and
                // AppData keeps the list it had before.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    PackageBean packageBean = new PackageBean();
                    packageBean.setId(object.getString("id"));
                    packageBean.setName(object.getString("name"));
                    packageList.add(packageBean);
                }
                AppData.packageList = packageList;
                listener.onResult("PK", "Load");
            } else {
                AppData.packageList = packageList;
                listener.onResult("PK", "Load");
            }
        } catch (Exception ex) {
            listener.onResult("ERROR", ex.toString());
            if (ApiConfig.debugMode) Log.e(TAG, ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }


    public void sendRequest(final ResponseListener listener, String req_url, final Map<String, String> parms) {
        this.listener = listener;
        final PostRequest stringRequest = new PostRequest(req_url,
                parms, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, req_url + (MapUtils.mapToString(parms)));
        }
        // Only the url and parameter names are kept; for example packages.php with key userid
        // becomes packages.php[userid].
        requestInfo = req_url+parms.keySet().toString();

        // 30 s timeout, one retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }
}
