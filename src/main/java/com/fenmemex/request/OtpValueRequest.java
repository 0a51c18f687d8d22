/*
 * Requests a value and reports it to the listener under the key OTP_VAL in every outcome shown.
 * The value is the "otp" field of a JSON object reply, or "0" when that field is absent, the body
 * is "", "null" or "[]", parsing fails, or Volley reports an error. A failure and an explicit "0"
 * reply therefore arrive the same way. The singleton holds one listener and one requestInfo, both
 * replaced by each sendRequest. Failures are recorded to Crashlytics with the URL.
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

public class OtpValueRequest implements Response.Listener, Response.ErrorListener{
    public static final String TAG = "j";
    public static OtpValueRequest instance;
    public static AppSession appSession;
    
    public Context context;
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public String requestInfo = "blank";

    public OtpValueRequest (Context context) {
        this.context = context;
        requestQueue = VolleyQueueManager.getInstance(context).getRequestQueue();
    }

    public static OtpValueRequest getInstance(Context context) {
        if (instance == null) {
            instance = new OtpValueRequest(context);
            appSession = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onResult("OTP_VAL", "0");
        if(ApiConfig.debugMode)
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+error.toString()));
    }
    public  void handleResponse(String response){
        try {
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")){
                JSONObject json = new JSONObject(response);
                // This is the default when the key is absent. getString turns a numeric value into
                // text, so {"otp":4821} yields "4821" and {} yields "0".
                String otp = "0";
                if(json.has("otp")) {
                    otp = json.getString("otp");
                }
                listener.onResult("OTP_VAL", otp);
            }
            else{
                listener.onResult("OTP_VAL", "0");
                // An empty-looking body is recorded too, not only exceptions.
                FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
            }
        }catch (Exception ex){
            // A non-object body such as "[1]", or malformed JSON, ends here and still reports "0".
            listener.onResult("OTP_VAL", "0");
            if(ApiConfig.debugMode)
                Log.e(TAG,  ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(requestInfo+" "+response));
        }
        if(ApiConfig.debugMode)
            Log.e(TAG, "Response  :: " + response);
    }
    /**
     * Replaces the listener and URL, then queues the POST with a 30-second initial timeout and
     * Volley's default retries and backoff.
     */
    public void sendRequest(ResponseListener listener, String url, Map params) {

        this.listener = listener;

        Request request = new PostRequest(url, params, this, this);

        if(ApiConfig.debugMode)
            Log.e(TAG, (url+params.toString()).toString());

        requestInfo = url;

        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
