/*
 * Posts a request through the shared Volley queue and turns the JSON reply into a tree of
 * Commission objects, each holding DataOuter providers that may in turn hold Slab ranges.
 * sendRequest stores the listener and a tag, then Volley calls back onResponse or onErrorResponse
 * on this same object. On success the parsed tree is published to AppData.commissions before the
 * listener hears "COMM". One instance is shared through getInstance and each sendRequest replaces
 * the listener, so a reply goes to whichever listener was set last. Errors reach the listener as
 * "ERROR" and are also recorded to Crashlytics.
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
import com.fenmemex.model.Commission;
import com.fenmemex.model.DataOuter;
import com.fenmemex.model.Slab;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommissionRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "l";
    public static CommissionRequest instance = null;
    public static AppSession sessionManager = null;
    public ResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Tag attached to Crashlytics reports; it stays "blank" until the first sendRequest.
     */
    public String requestInfo = "blank";
    public List<Commission> commissions;
    /**
     * handleResponse replaces outers and slabs inside its loops, so after a parse these fields
     * hold only the last provider type's and the last provider's lists.
     */
    public List<DataOuter> outers;
    public List<Slab> slabs;

    public CommissionRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * The instance is created on the first call only; later calls ignore their context, and the
     * static sessionManager is built once with that first context.
     */
    public static CommissionRequest getInstance(Context context) {
        if (instance == null) {
            instance = new CommissionRequest(context);
            sessionManager = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request delivers its body as a String; any other type throws
        // ClassCastException here.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    // Known statuses map to fixed messages; any other code, e.g. 401, gives "401 -
                    // " followed by the generic message.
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
            // Any exception thrown while choosing the message is passed on to the listener as its
            // text.
            Log.e("Exception", " == " + e);

            listener.onResult("ERROR", e.toString());
        }
        // Recorded on every error path, tagged with requestInfo from the latest sendRequest.
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // The lists are made fresh before any check, so they never carry items from an earlier
            // reply.
            commissions = new ArrayList<Commission>();
            outers = new ArrayList<DataOuter>();
            slabs = new ArrayList<Slab>();

            // These bodies mean no data; the listener gets "ERROR" with the raw body, and
            // AppData.commissions keeps its earlier value.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ERROR", response);
            } else {
                // The response is a bare array; wrap it so it can be read as an object.
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("{");
                stringBuffer.append("\"listview\":" + response);
                stringBuffer.append("}");


                JSONObject joObj = new JSONObject(stringBuffer.toString());

                JSONArray json_ListView = joObj.getJSONArray("listview");


                // Each array element is one provider type, e.g. [{providertype, icon,
                // providerscount, data:[...]}] yields one Commission.
                for (int i = 0; i < json_ListView.length(); i++) {

                    JSONObject jsonObject = json_ListView.getJSONObject(i);

                    Commission commission = new Commission();
                    outers = new ArrayList<DataOuter>();
                    // getString, getInt and getBoolean throw on a missing key or a wrong type, so
                    // one bad field aborts the whole parse and the catch reports ERROR.
                    commission.setProvidertype(jsonObject.getString("providertype"));
                    commission.setIcon(jsonObject.getString("icon"));
                    commission.setProviderscount(jsonObject.getInt("providerscount"));

                    JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                    for (int j = 0; j < jsonArrayData.length(); j++) {

                        JSONObject jsonObjectData = jsonArrayData.getJSONObject(j);
                        DataOuter dataOuter = new DataOuter();
                        slabs = new ArrayList<Slab>();
                        dataOuter.setProvidername(jsonObjectData.getString("providername"));
                        dataOuter.setProvidercode(jsonObjectData.getString("providercode"));
                        dataOuter.setIspercent(jsonObjectData.getBoolean("ispercent"));
                        dataOuter.setCommission(jsonObjectData.getString("commission"));
                        dataOuter.setIsslab(jsonObjectData.getBoolean("isslab"));
                        dataOuter.setSlabcount(jsonObjectData.getInt("slabcount"));

                        // Only providers with isslab true read the "slab" array; slabcount is
                        // taken from the reply, not counted from that array.
                        if (jsonObjectData.getBoolean("isslab")) {

                            JSONArray jsonArraySlab = jsonObjectData.getJSONArray("slab");

                            for (int l = 0; l < jsonArraySlab.length(); l++) {
                                JSONObject jsonObjectSlab = jsonArraySlab.getJSONObject(l);
                                Slab slab = new Slab();
                                slab.setMin(jsonObjectSlab.getInt("min"));
                                slab.setMax(jsonObjectSlab.getInt("max"));
                                slab.setIspercent(jsonObjectSlab.getBoolean("ispercent"));
                                slab.setCommission(jsonObjectSlab.getString("commission"));
                                // slabs is a new list for each provider, so each slab provider
                                // holds only its own slabs.
                                slabs.add(slab);
                                // Called on every pass with the same list; an empty slab array
                                // leaves setSlab uncalled for that provider.
                                dataOuter.setSlab(slabs);
                            }

                        }

                        outers.add(dataOuter);
                        // outers is likewise a new list for each provider type, so each
                        // Commission's data holds only its own providers.
                        commission.setData(outers);

                    }

                    commissions.add(commission);

                }

                // Published before the listener call, so the listener can read AppData.commissions
                // as soon as it sees "COMM"; the second argument is the literal text "null".
                AppData.commissions = commissions;
                listener.onResult("COMM", "null");

            }

        } catch (Exception e) {
            // A parse failure reports ERROR, sends the raw body to Crashlytics and leaves
            // AppData.commissions unchanged.
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo + " " + response));
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }

        }
        // With debugMode on, the body is logged on every path, success or failure.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    /**
     * This must run before any callback fires, because every callback uses the listener stored
     * here.
     */
    public void sendRequest(ResponseListener listener, String url, final Map params) {
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);

        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // requestInfo keeps the URL and the parameter names only, while the debug log above prints
        // the whole map.
        requestInfo = url.toString() + params.keySet().toString();
        // 30-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
