/*
 * Fetches the users brought in by referral and publishes them in AppData.referClickList, reusing
 * the ReferClick model. sendRequest stores the listener and a request summary, then queues a POST.
 * handleResponse expects a JSON object with statuscode and status and, on SUCCESS, a data array of
 * users, then tells the listener REF_USERS. Other codes pass through with their status text.
 * Transport failures get one fixed connection message. The shared instance means each send
 * replaces the listener for later results.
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
import com.fenmemex.model.ReferClick;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralUsersRequest implements Response.Listener, Response.ErrorListener {
    public static ReferralUsersRequest instance = null;
    public static AppSession sessionManager;
    public static final String TAG = ReferralUsersRequest.class.getSimpleName();
    public RequestQueue requestQueue;
    public Context context;

    public ResponseListener listener;
    /**
     * A new list is made on every response, and it is published only after every item has parsed.
     */
    public List referUsers;
    public String lastRequest = "blank";
    public ReferralUsersRequest(Context ctx) {
        this.context = ctx;
        requestQueue = VolleyQueueManager.getInstance(this.context).getRequestQueue();
    }

    public static ReferralUsersRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new ReferralUsersRequest(ctx);
            sessionManager = new AppSession(ctx);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The same text goes out for any failure. The real error reaches only the debug log and
        // Crashlytics.
        listener.onResult("ERROR","Please Check The Internet Connection.. Internet Connection is slow.");
        if (ApiConfig.debugMode) Log.e(TAG, "onErrorResponse  :: " + error.toString());
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+error.toString()));
    }

    public void handleResponse(String response) {
        try {

            referUsers = new ArrayList<>();
            // The body is parsed before the placeholder check, so "", "[]" and "null" fail here
            // and end in the catch as ERROR.
            JSONObject jsonResponse = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                String statuscode = jsonResponse.getString("statuscode");
                String status = jsonResponse.getString("status");

                if (statuscode.equals("SUCCESS")) {

                    String data = "[]";
                    if (jsonResponse.has("data")) {
                        data = jsonResponse.getString("data");
                    }

                    // When data is missing the array is empty and the call still succeeds.
                    // getString returns an array's JSON text, so data may be an array or a string.
                    JSONArray jsonArray = new JSONArray(data);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ReferClick referredUser = new ReferClick();

                        // The click model is reused: timestamp fills the clicked-at field, uname
                        // fills the location field, and RewardValue its own field. All three keys
                        // are required.
                        referredUser.setClickedAt(object.getString("timestamp"));
                        referredUser.setLocation(object.getString("uname"));
                        referredUser.setRewardValue(object.getString("RewardValue"));

                        referUsers.add(referredUser);
                    }
                    // ReferClickRequest fills this same shared list, so readers of
                    // AppData.referClickList see whichever response was handled last.
                    AppData.referClickList = referUsers;
                    listener.onResult("REF_USERS", status);

                } else if (statuscode.equals("FAILED")) {
                    // FAILED and every other code give the listener the server's code and status
                    // text.
                    listener.onResult(statuscode, status);
                } else {
                    listener.onResult(statuscode, status);
                }
            }else {
                listener.onResult("ELSE", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+response));
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequest+" "+response));
        }
        if (ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ResponseListener responseListener, String url, Map params) {
        this.listener = responseListener;
        Request request = new PostRequest(url, params, this, this);
        if (ApiConfig.debugMode) Log.e(TAG, url.toString() + params.toString());
        // Only parameter names are kept, not values: URL U with keys a and b gives "U[a, b]".
        lastRequest = url.toString()+params.keySet().toString();
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
