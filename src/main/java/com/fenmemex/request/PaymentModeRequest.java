/*
 * Fetches the list of payment modes with a POST and stores the parsed PaymentMode objects both in
 * AppData.paymentModes and through AppSession. getInstance creates the single instance and the
 * static appSession together, and parsePaymentModes depends on both. sendRequest records the
 * listener and request summary before queuing, and Volley's callback then parses the reply or
 * reports an error. The listener gets "MODE" with "Load" after a successful parse, "ELSE" for an
 * empty reply, or "ERROR".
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
import com.fenmemex.model.PaymentMode;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentModeRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "o0";
    public static PaymentModeRequest instance;
    public static AppSession appSession;
    public Context context;
    public ResponseListener listener;
    public RequestQueue requestQueue;
    /**
     * Replaced only when a non-empty reply is parsed, so after an empty reply it still holds the
     * list from the previous call.
     */
    public List paymentModes;
    /**
     * Reported to Crashlytics with each failure, and overwritten by every sendRequest.
     */
    public String lastRequest = "blank";

    public PaymentModeRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static PaymentModeRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentModeRequest(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // Passes the reply text on to parsePaymentModes; the cast requires it to be a String.
        parsePaymentModes((String) response);
    }


    /**
     * Replies that carry a network response with a body are reported by status code. Timeouts and
     * connection failures are recorded and reported with the generic error message.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = error.networkResponse.statusCode;
                // Maps 404, 500, 503 and 504 to their own messages. Any other code, e.g. 403,
                // gives "403 - " followed by genericErrorMessage.
                switch (statusCode) {
                    case 404: {
                        listener.onResult("ERROR", ApiConfig.notFoundMessage);
                        break;
                    }
                    case 500: {
                        listener.onResult("ERROR", ApiConfig.serverErrorMessage);
                        break;
                    }
                    case 503: {
                        listener.onResult("ERROR", ApiConfig.maintenanceMessage);
                        break;
                    }
                    case 504: {
                        listener.onResult("ERROR", ApiConfig.gatewayTimeoutMessage);
                        break;
                    }
                    default: {
                        listener.onResult("ERROR", statusCode + " - " + ApiConfig.genericErrorMessage);
                    }
                }

                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", ApiConfig.genericErrorMessage);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void parsePaymentModes(String response) {
        try {
            // An empty reply gives "ELSE" with the body, and leaves AppData, the session and
            // paymentModes unchanged.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {
                paymentModes = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(response);
                // Each element needs both "id" and "paymentmode". A missing key throws and jumps
                // to the catch before anything is published, so AppData and the session keep their
                // previous modes.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PaymentMode bean = new PaymentMode();
                    bean.setId(jsonObject.getString("id"));
                    bean.setPaymentmode(jsonObject.getString("paymentmode"));

                    paymentModes.add(bean);
                }

                // The parsed list is stored in two places. appSession is set only by getInstance,
                // so this line relies on the instance having come from there.
                AppData.paymentModes = paymentModes;
                appSession.savePaymentModes(paymentModes);
                // Sent only after both stores have been updated, so the listener can read
                // AppData.paymentModes as soon as it is called.
                listener.onResult("MODE", "Load");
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

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        this.listener = responseListener;

        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + MapUtils.mapToString(params));
        }
        // Stores only the parameter names, while the debug log uses MapUtils.mapToString.
        lastRequest = url.toString() + params.keySet().toString();
        // Uses a 30000 ms first timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

}
