/*
 * An immutable request holding a client transaction id, a request date-time string and a customer
 * mobile number, built through the nested builder and turned into a JSON string by toJson. The
 * builder's setters chain by returning the builder, and build hands the builder to the
 * constructor. The constructor copies the three values through the builder's static getters, so
 * later changes to the builder do not affect a request that was already built. SetMPinRequest and
 * VerifyMPinRequest read these three values through the getters.
 */
package com.payu.india.Model.mpin;

import android.util.Log;

import com.payu.paymentparamhelper.l;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayRequest extends l {



    public final String clientTxnId;
    public final String requestDateTime;
    public final String customerMobile;


    public String getClientTxnId() {
        return clientTxnId;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }



    public String getRequestDateTime() {
        return requestDateTime;
    }

    public QuickPayRequest(QuickPayRequestBuilder quickPayRequestBuilder)
    {
        this.customerMobile = QuickPayRequestBuilder.getCustomerMobile(quickPayRequestBuilder);
        this.clientTxnId = QuickPayRequestBuilder.getClientTxnId(quickPayRequestBuilder);
        this.requestDateTime = QuickPayRequestBuilder.getRequestDateTime(quickPayRequestBuilder);

    }

    /**
     * Puts the three values under the keys clientTxnId, requestDateTime and customerMobile. On
     * Android's JSONObject a null value removes the key, so a field that was never set is left out
     * of the output.
     */
    public String toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("clientTxnId",clientTxnId);
            object.put("requestDateTime",requestDateTime);
            object.put("customerMobile",customerMobile);

        }
        catch (JSONException e)
        {
            // A JSONException is logged, and the JSON built so far is still returned instead of
            // the exception being thrown.
            Log.d("QuickPayRequest", "Exception "+e.getMessage());
        }

        return object.toString();
    }

    public static class QuickPayRequestBuilder
    {
        public String clientTxnId;
        public String requestDateTime;
        public String customerMobile;


        public QuickPayRequestBuilder setClientTxnId(String clientTxnId)
        {
            this.clientTxnId = clientTxnId;
            return this;
        }

        public QuickPayRequestBuilder setCustomerMobile(String customerMobile)
        {
            this.customerMobile = customerMobile;
            return this;
        }

        public QuickPayRequestBuilder setRequestDateTime(String requestDateTime)
        {
            this.requestDateTime = requestDateTime;
            return this;
        }

        public QuickPayRequest build()
        {
            return new QuickPayRequest(this);
        }

        public static String getClientTxnId(QuickPayRequestBuilder quickPayRequestBuilder)
        {
            return quickPayRequestBuilder.clientTxnId;
        }

        public static String getCustomerMobile(QuickPayRequestBuilder quickPayRequestBuilder)
        {
            return quickPayRequestBuilder.customerMobile;
        }



        public static String getRequestDateTime(QuickPayRequestBuilder quickPayRequestBuilder)
        {
            return quickPayRequestBuilder.requestDateTime;
        }


    }
}
