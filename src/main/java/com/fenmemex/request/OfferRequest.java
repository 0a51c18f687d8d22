/*
 * Sends a POST through the shared Volley queue and, when the reply is a JSON object with offer
 * fields, stores its enable flag, title and content in the app session. One instance per process
 * is kept by getInstance. That instance is its own success and error callback. Failures are
 * recorded in Crashlytics with the url and parameter names of the latest request, and no result is
 * handed to a listener.
 */
package com.fenmemex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.MapUtils;

import java.util.Map;

import org.json.JSONObject;

public class OfferRequest implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = OfferRequest.class.getSimpleName();
    /**
     * Created once by getInstance; later calls return it unchanged, whatever context they pass.
     */
    public static OfferRequest instance;
    public RequestQueue requestQueue;
    public Context context;
    /**
     * Set only inside getInstance, so parseResponse reaches the session only if getInstance ran
     * first; otherwise the save throws and falls into the catch.
     */
    public static AppSession sessionManager;
    public ResponseListener listener;
    public String requestInfo = "blank";

    public OfferRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context)
                .getRequestQueue();
    }

    public static OfferRequest getInstance(Context context) {
        if (instance == null) {
            instance = new OfferRequest(context);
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
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }


    public void parseResponse(String response) {
        try {
            // Parsing happens before the emptiness checks, so "", "null" and "[]" already fail
            // here and end in the catch rather than being skipped.
            JSONObject object = new JSONObject(response);
            if (!response.equals("null") && !response.equals("")&& !response.equals("[]")) {
                String enable = object.getString("enableoffer");
                String title = object.getString("title");
                String content = object.getString("content");
                sessionManager.saveOffer(enable, title, content);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
            if (ApiConfig.debugMode) Log.e(TAG, ex.toString());
        }
        if (ApiConfig.debugMode) Log.e(TAG, "Response  :: " + response);
    }


    public void sendRequest(final ResponseListener listener, String req_url, final Map<String, String> parms) {
        this.listener = listener;
        final PostRequest stringRequest = new PostRequest(req_url,
                parms, OfferRequest.this, OfferRequest.this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, req_url + (MapUtils.mapToString(parms)));
        }
        // Holds the url plus parameter names only, so parameter values stay out of crash reports;
        // for example offer.php with keys userid and pin gives offer.php[userid, pin].
        requestInfo = req_url+parms.keySet().toString();

        // 30 s timeout, no retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
