/*
 * An immutable set-MPIN request that combines a QuickPayRequest with an action, an mpin, a device
 * id and a merchant key, and serialises them into one JSON string. toJson takes the client
 * transaction id, request date-time and customer mobile from the nested QuickPayRequest. It passes
 * mpin, merchantKey and a fixed string literal to com.payu.paymentparamhelper.a.c and writes three
 * strings read from the returned object as otp, newMpin and key. The mpin and merchantKey values
 * are not written to the JSON directly.
 */
package com.payu.india.Model.mpin;

import android.util.Log;

import com.payu.paymentparamhelper.h;
import com.payu.paymentparamhelper.l;

import org.json.JSONObject;

public class SetMPinRequest extends l {

    public final String action;
    public final String mpin;
    public final String deviceId;
    public final String merchantKey;
    /**
     * Must be set before toJson runs; if it is null, the first put throws, and the catch turns the
     * result into an empty JSON object "{}".
     */
    public final QuickPayRequest quickPayRequest;

    public String toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("clientTxnId", quickPayRequest.getClientTxnId());
            object.put("requestDateTime", quickPayRequest.getRequestDateTime());
            object.put("action", action);
            // If this call throws, the object holds only clientTxnId, requestDateTime and action,
            // and that partial JSON is returned.
            h encryptionHelper1 = com.payu.paymentparamhelper.a.c(mpin, merchantKey, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjPcMyfn0akKLoSWWMsTRh3V1OC97X+pbQms7KOs1RHdKXts2McAJpIdd8TIZbpZiSU6yo3CnRA+Kml+iOGmhmCKmEIs64cR4dG7M1rOIR8rnM1QymVrWRG7h/u17HNDfS29VwUacLE5Ag0rO9Z6AwjnsYUD+t7dd6t7Ll7c3QEn/3+MZNzHEbkoN2tg8iGIM5HoL0241IfO/cz7yfLGrmDWxEQZZGiwG1YcC5/BI87MkvmEgW/6lBydoc0XnHAbFm2w1ZO17qEvDEr8VkZYUjzwRjBDbdvstSTMgGM/RCbyvfMbZ0BVLpX8AT3JGB6e3/ABE8xbbBtFGcE5BgDLrrwIDAQAB");
            // The methods b, c and a supply the values stored under otp, newMpin and key
            // respectively.
            String otp = encryptionHelper1.b();
            String newMpin = encryptionHelper1.c();
            String key = encryptionHelper1.a();
            object.put("otp",otp);
            object.put("newMpin",newMpin);
            object.put("key",key);
            object.put("customerMobile",quickPayRequest.getCustomerMobile());
            object.put("deviceId",deviceId);


        }
        catch (Exception e)
        {
            // Any exception is logged at debug level, and the partly filled object is returned
            // instead of the exception being thrown.
            Log.d("SetMPinRequest", "Exception "+e.getMessage());
        }

        return object.toString();
    }

    /**
     * Each builder value is copied once, so changes made to the builder after build do not reach
     * this request.
     */
    public SetMPinRequest(SetMPinRequestBuilder setMPinRequestBuilder)
    {
        this.action = SetMPinRequestBuilder.getAction(setMPinRequestBuilder);
        this.mpin = SetMPinRequestBuilder.getMpin(setMPinRequestBuilder);
        this.deviceId = SetMPinRequestBuilder.getDeviceId(setMPinRequestBuilder);
        this.merchantKey =SetMPinRequestBuilder.getMerchantKey(setMPinRequestBuilder);
        this.quickPayRequest = SetMPinRequestBuilder.getQuickPayRequest(setMPinRequestBuilder);

    }

    public static class SetMPinRequestBuilder
    {
        public String action;
        public String mpin;
        public String deviceId;
        public String merchantKey;
        public QuickPayRequest quickPayRequest;

        public SetMPinRequestBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public SetMPinRequestBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public SetMPinRequestBuilder setMerchantKey(String merchantKey) {
            this.merchantKey = merchantKey;
            return this;
        }

        public SetMPinRequestBuilder setMpin(String mpin) {
            this.mpin = mpin;
            return this;
        }

        public SetMPinRequestBuilder setQuickPayRequest(QuickPayRequest quickPayRequest) {
            this.quickPayRequest = quickPayRequest;
            return this;
        }

        public SetMPinRequest build()
        {
            return new SetMPinRequest(this);
        }

        public static String getAction(SetMPinRequestBuilder setMPinRequestBuilder) {
            return setMPinRequestBuilder.action;
        }

        public static String getDeviceId(SetMPinRequestBuilder setMPinRequestBuilder) {
            return setMPinRequestBuilder.deviceId;
        }

        public static String getMerchantKey(SetMPinRequestBuilder setMPinRequestBuilder) {
            return setMPinRequestBuilder.merchantKey;
        }

        public static String getMpin(SetMPinRequestBuilder setMPinRequestBuilder) {
            return setMPinRequestBuilder.mpin;
        }

        public static QuickPayRequest getQuickPayRequest(SetMPinRequestBuilder setMPinRequestBuilder) {
            return setMPinRequestBuilder.quickPayRequest;
        }
    }
}
