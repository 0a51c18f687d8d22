/*
 * Requests a service's package list with a Volley POST and turns the sub_services array of the
 * reply into PackageModel objects. sendRequest records the listener and a Crashlytics context
 * string, then queues a PostRequest that calls back into onResponse or onErrorResponse on this
 * shared instance. parseResponse publishes the list to AppData.packages and signals "PLAN".
 * Network errors, empty replies and malformed JSON all reach the listener as "ERROR".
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
import com.fenmemex.model.PackageModel;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageListRequest2 implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "y";
    public static PackageListRequest2 instance = null;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public Context context;
    /**
     * Replaced by a new list at the start of each parse. A list already handed to AppData.packages
     * is not cleared by this.
     */
    public List packages;
    public static AppSession appSession;
    public String lastRequest = "blank";

    public PackageListRequest2(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy, unsynchronized singleton; appSession is created only with the first instance.
     */
    public static PackageListRequest2 getInstance(Context context) {
        if (instance == null) {
            instance = new PackageListRequest2(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        parseResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The raw VolleyError text goes straight to the listener, without the status-code mapping
        // used by the other request classes here.
        listener.onResult("ERROR", (error.toString()));
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void parseResponse(String response) {
        JSONObject obj;
        try {
            packages = new ArrayList<>();
            // The text checks run before parsing, so "null", an empty string or "[]" take the else
            // branch, where they are reported and recorded.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                obj = new JSONObject(response);
                // Top-level service details are read but not used
                String name = obj.has("name") ? obj.getString("name") : "";
                String description = obj.has("description_api") ? obj.getString("description_api") : "";
                String code = obj.has("code") ? obj.getString("code") : "";
                String type = obj.has("type") ? obj.getString("type") : "";
                // sub_services is read as text and parsed again as an array. When the key is
                // absent, the "[]" default gives zero packages, yet the empty list is still
                // published and "PLAN" is still sent.
                String sub_services = obj.has("sub_services") ? obj.getString("sub_services") : "[]";
                JSONArray array = new JSONArray(sub_services);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    PackageModel model = new PackageModel();
                    // Each item must carry all six keys. One missing key throws before
                    // AppData.packages is assigned, so it keeps its earlier list.
                    model.setName(jsonObject.getString("name"));
                    model.setSub_product(jsonObject.getString("sub_product"));
                    model.setDescription(jsonObject.getString("description"));
                    model.setPackage_key(jsonObject.getString("package_key"));
                    model.setParent_name(jsonObject.getString("parent_name"));
                    model.setAmount(jsonObject.getString("amount"));
                    packages.add(model);
                }
                AppData.packages = packages;
                // The message is the literal text "null". The data itself is in AppData.packages.
                listener.onResult("PLAN", "null");
            } else {
                listener.onResult("ERROR", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            }
        } catch (Exception e) {

            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(final ResponseListener listener, final String url, final Map<String, String> params) {
        this.listener = listener;
        // Only parameter names are kept for Crashlytics. The debug log below prints the full map
        // through MapUtils.mapToString.
        lastRequest = url.toString() + params.keySet().toString();
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));
        }

        // 30000 ms per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
