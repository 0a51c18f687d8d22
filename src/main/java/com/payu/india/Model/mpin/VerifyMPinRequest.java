/*
 * An immutable MPIN verification request that combines a QuickPayRequest, a device id and the
 * encryptedMpin string into one JSON string. toJson writes clientTxnId, requestDateTime and
 * customerMobile from the QuickPayRequest, then deviceId. It then passes encryptedMpin alone to
 * com.payu.paymentparamhelper.a.b and writes the returned object's c and a values as mpin and key.
 * The builder chains its setters, and build copies its three values into the final fields.
 */
package com.payu.india.Model.mpin;

import android.util.Log;

import com.payu.paymentparamhelper.h;
import com.payu.paymentparamhelper.l;

import org.json.JSONObject;

public class VerifyMPinRequest extends l {

    public final String encryptedMpin;
    public final QuickPayRequest quickPayRequest;
    public final String deviceId;
    public String toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("clientTxnId", quickPayRequest.getClientTxnId());
            object.put("requestDateTime", quickPayRequest.getRequestDateTime());
            object.put("customerMobile", quickPayRequest.getCustomerMobile());
            object.put("deviceId",deviceId);
            // Unlike SetMPinRequest, only one argument is passed here and no otp is written. If
            // this call throws, the JSON keeps the four keys already put.
            h encryptionHelper1 = com.payu.paymentparamhelper.a.b(encryptedMpin);
            object.put("mpin",encryptionHelper1.c());
            object.put("key",encryptionHelper1.a());
        }
        catch (Exception e)
        {
            // Exceptions are logged and the object built so far is returned; when quickPayRequest
            // is null that result is "{}".
            Log.d("VerifyMPinRequest", "Exception "+e.getMessage());
        }

        return object.toString();
    }

    public VerifyMPinRequest(VerifyMPinRequestBuilder verifyMPinRequestBuilder)
    {
        this.encryptedMpin = VerifyMPinRequestBuilder.getEncryptedMpin(verifyMPinRequestBuilder);
        this.deviceId = VerifyMPinRequestBuilder.getDeviceId(verifyMPinRequestBuilder);
        this.quickPayRequest = VerifyMPinRequestBuilder.getQuickPayRequest(verifyMPinRequestBuilder);

    }

    public static class VerifyMPinRequestBuilder {
        public  String encryptedMpin;
        public  String deviceId;
        public  QuickPayRequest quickPayRequest;

        public VerifyMPinRequestBuilder setEncryptedMpin(String encryptedMpin) {
            this.encryptedMpin = encryptedMpin;
            return this;
        }

        public VerifyMPinRequestBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public VerifyMPinRequestBuilder setQuickPayRequest(QuickPayRequest quickPayRequest) {
            this.quickPayRequest = quickPayRequest;
            return this;
        }

        public VerifyMPinRequest build()
        {
            return new VerifyMPinRequest(this);
        }

        public static String getEncryptedMpin(VerifyMPinRequestBuilder verifyMPinRequestBuilder) {
            return verifyMPinRequestBuilder.encryptedMpin;
        }

        public static String getDeviceId(VerifyMPinRequestBuilder verifyMPinRequestBuilder) {
            return verifyMPinRequestBuilder.deviceId;
        }

        public static QuickPayRequest getQuickPayRequest(VerifyMPinRequestBuilder verifyMPinRequestBuilder) {
            return verifyMPinRequestBuilder.quickPayRequest;
        }
    }

}
