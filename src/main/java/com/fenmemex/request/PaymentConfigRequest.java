/*
 * Downloads payment settings with a Volley POST and stores them in AppSession. It never calls a
 * listener. sendRequest queues a PostRequest whose callbacks come back to this shared instance.
 * parseResponse copies five settings into the static appSession and fills absent keys with
 * defaults. Network errors are only logged in debug mode, and parse failures are recorded to
 * Crashlytics with the saved request context.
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
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.Map;

import org.json.JSONObject;

public class PaymentConfigRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "x";
    public static PaymentConfigRequest instance = null;
    public RequestQueue requestQueue;
    public Context context;
    /**
     * Assigned only in getInstance, so parseResponse depends on the instance having been obtained
     * there.
     */
    public static AppSession appSession;
    public String lastRequest = "blank";

    public PaymentConfigRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy singleton without synchronization: the Context from the first call is kept for the life
     * of the instance, and appSession is created only alongside it.
     */
    public static PaymentConfigRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentConfigRequest(context);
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
        // A failed request leaves the stored payment configuration untouched and reports nothing
        // beyond this debug log.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
        }
    }

    public void parseResponse(String response) {
        JSONObject obj;
        try {
            // Replies of "null", an empty string or "[]" are skipped without any report, and the
            // previous configuration stays.
            if (!response.equals("null") && !response.isEmpty() && !response.equals("[]")) {
                obj = new JSONObject(response);

                // Missing flags count as false. For example, a reply of {"enablepg":true} enables
                // the gateway but not the native UPI option, leaves upinativeapi empty, and sets
                // the limits to "1.0" and "100000.0", kept as strings.
                boolean enablepg = obj.has("enablepg") && obj.getBoolean("enablepg");
                boolean enableupinative = obj.has("enableupinative") && obj.getBoolean("enableupinative");
                String upinativeapi = obj.has("upinativeapi") ? obj.getString("upinativeapi") : "";
                String pgminamt = obj.has("pgminamt") ? obj.getString("pgminamt") : "1.0";
                String pgmaxamt = obj.has("pgmaxamt") ? obj.getString("pgmaxamt") : "100000.0";


                // Reached only after every value has been read, so a malformed field leaves all
                // five settings as they were.
                appSession.setPaymentConfig(enablepg,enableupinative,upinativeapi,pgminamt,pgmaxamt);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + response));

            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
        if (ApiConfig.debugMode) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    /**
     * The listener argument is not stored. Results are visible only through AppSession.
     */
    public void sendRequest(final ResponseListener listener, final String url, final Map<String, String> params) {

        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        lastRequest = url.toString() + params.keySet().toString();
        // Each attempt waits up to 30000 ms, with Volley's default retries and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
