/*
 * Fetches a report summary with a Volley POST and gives the outcome to a caller-supplied
 * ResponseListener as a code and message pair. sendRequest stores the listener and a Crashlytics
 * context string, then queues a PostRequest whose success and failure callbacks both come back to
 * this object. parseResponse turns a successful body into a ReportDmrBean, keeps it in the report
 * field, publishes it as AppData.dmrReport and then signals "RPD". Failures reach the listener as
 * "ERROR", and any other reply as "ELSE". One shared instance from getInstance serves every
 * caller, so listener and lastRequest hold whatever the latest sendRequest set.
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
import com.fenmemex.model.ReportDmrBean;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.Map;

import org.json.JSONObject;

public class DmrReportRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "x0";
    /**
     * Shared instance, created on the first getInstance call and returned to every later caller.
     */
    public static DmrReportRequest instance = null;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public Context context;
    public ReportDmrBean report;
    /**
     * Static session assigned only together with the first instance, so it stays null until
     * getInstance has run.
     */
    public static AppSession appSession;
    /**
     * Crashlytics context for the latest request: the URL followed by the parameter names only,
     * without their values. It reads "blank" until sendRequest first runs.
     */
    public String lastRequest = "blank";

    public DmrReportRequest(Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Not synchronized. The instance keeps the Context from the first call, and Contexts passed
     * later are ignored.
     */
    public static DmrReportRequest getInstance(Context context) {
        if (instance == null) {
            instance = new DmrReportRequest(context);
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
        // Errors that carry a network response with data are mapped by status code; timeouts and
        // connection failures are reported with the generic message and recorded to Crashlytics.
        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                // Map the HTTP status code to a user-facing message
                if (networkResponse.statusCode == 404) {
                    listener.onResult("ERROR", (ApiConfig.notFoundMessage));
                } else if (networkResponse.statusCode == 500) {
                    listener.onResult("ERROR", (ApiConfig.serverErrorMessage));
                } else if (networkResponse.statusCode == 503) {
                    listener.onResult("ERROR", (ApiConfig.maintenanceMessage));
                } else if (networkResponse.statusCode == 504) {
                    listener.onResult("ERROR", (ApiConfig.gatewayTimeoutMessage));
                } else {
                    // Any other status falls through to here. For example, a 502 reaches the
                    // listener as "502 - " followed by the generic message.
                    listener.onResult("ERROR", networkResponse.statusCode + " - " +(ApiConfig.genericErrorMessage));
                }
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onResult("ERROR", (ApiConfig.genericErrorMessage));
            }
        } catch (Exception e) {
            // An exception thrown while building or delivering the message, including one from the
            // listener, is passed on as its text. The Crashlytics record below still runs.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest + " " + error.toString()));
    }

    public void parseResponse(String response) {
        JSONObject obj;
        try {
            // The field is reset to an empty bean before parsing, so after a failed parse it holds
            // an empty bean rather than the previous report.
            report = new ReportDmrBean();
            // Input that is not a JSON object, such as an empty string or "[]", makes this
            // constructor throw, so it reaches the catch block and is reported as ERROR.
            obj = new JSONObject(response);
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // This local bean shadows the field. The field and AppData are updated only after
                // every key has been read.
                ReportDmrBean report = new ReportDmrBean();
                // getString throws when a key is missing, so a body lacking any of these twelve
                // keys yields ERROR and leaves AppData.dmrReport unchanged. Keys are
                // case-sensitive, so "Rolename" must arrive with its capital R.
                report.setUser(obj.getString("user"));
                report.setRolename(obj.getString("Rolename"));
                report.setOpeningbal(obj.getString("openingbal"));
                report.setAddbalance(obj.getString("addbalance"));
                report.setBaltransfer(obj.getString("baltransfer"));
                report.setAddoldrefund(obj.getString("addoldrefund"));
                report.setCommission(obj.getString("commission"));
                report.setSurcharge(obj.getString("surcharge"));
                report.setTotalrecharge(obj.getString("totalrecharge"));
                report.setClosingbalance(obj.getString("closingbalance"));
                report.setExpectedclosing(obj.getString("expectedclosing"));
                report.setDiff(obj.getString("diff"));

                this.report = report;
                AppData.dmrReport = report;
                // The report itself is not passed here. It is available through AppData.dmrReport
                // and the report field.
                listener.onResult("RPD", "");
            } else {
                listener.onResult("ELSE", response);
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            // The record carries the request context and the raw body, not the exception.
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
        // The listener is stored on the shared instance, so a later sendRequest replaces it and a
        // response still pending is delivered to the newer listener.
        this.listener = listener;
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // params must not be null, because its key set is read here.
        lastRequest = url.toString() + params.keySet().toString();
        // Each attempt waits up to 30000 ms. The retry count and backoff multiplier use Volley's
        // defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
