/*
 * Sends a form POST through the shared Volley queue and passes the reply's statuscode and status
 * strings to the caller's ResponseListener. sendRequest has to run first, because it sets the
 * listener that both Volley callbacks use. Network failures, empty replies and malformed replies
 * each become a fixed result code.
 */
package com.fenmemex.ipaysettlement.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.PostRequest;
import com.fenmemex.network.VolleyQueueManager;

import java.util.Map;

import org.json.JSONObject;

public class SettlementStatusRequest implements Response.Listener, Response.ErrorListener {

    public static SettlementStatusRequest instance = null;
    public Context context;
    public RequestQueue requestQueue;
    public static final String TAG = "a";
    public ResponseListener listener;
    public static AppSession session;

    public SettlementStatusRequest(Context context) {

        this.context = context;
        this.requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    /**
     * Created once. Later calls return the same object and ignore their context argument.
     */
    public static SettlementStatusRequest getInstance(Context context) {

        if (instance == null) {

            instance = new SettlementStatusRequest(context);
            session = new AppSession(context);
        }

        return instance;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Any Volley error, such as a timeout or an HTTP error status, gives this one fixed
        // message.
        listener.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");

        if (ApiConfig.debugMode) {

            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    public void handleResponse(String response) {

        try {

            // The texts "null", "" and "[]" count as no data and give the code ELSE, without any
            // JSON parsing.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                listener.onResult("ELSE", "Data not available at this time");

            } else {

                JSONObject object = new JSONObject(response);

                if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                    // A reply without statuscode or status makes getString throw, and the catch
                    // then reports ERROR with the exception text.
                    String statusCode = object.getString("statuscode");
                    String status = object.getString("status");

                    listener.onResult(statusCode, status);

                }
            }
        } catch (Exception ex) {

            listener.onResult("ERROR", ex.toString());

            if (ApiConfig.debugMode) {

                Log.e(TAG, ex.toString());
            }
        }

        if (ApiConfig.debugMode) {

            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ResponseListener pListener, String url, Map map) {

        // Replaces the listener for every pending request from this singleton, not only for this
        // one.
        this.listener = pListener;

        Request jsObjRequest = new PostRequest(url, map, this, this);

        if (ApiConfig.debugMode) {

            Log.e(TAG, url.toString() + map.toString());
        }

        // One retry after a 30 s timeout, with the second attempt allowed up to 60 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsObjRequest);
    }
}
