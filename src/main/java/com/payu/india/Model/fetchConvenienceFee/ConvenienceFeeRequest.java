/*
 * Builds a convenience fee request and renders it as a JSON string. A Builder collects the values,
 * build copies them into final fields, and toJson writes the scalar fields. It then adds a
 * commonDynamicAttributes object made by buildCommonDynamicAttributes and a
 * variableDynamicAttributes array made by buildVariableDynamicAttributes. Each helper returns null
 * when a put fails, and toJson then leaves that key out. Both attribute fields must be set before
 * toJson is called, because the helpers dereference them without null checks and only
 * JSONException is caught.
 */
package com.payu.india.Model.fetchConvenienceFee;

import android.util.Log;

import com.payu.india.Model.binBaseDetails.BinBaseDetailsRequest;
import com.payu.paymentparamhelper.l;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvenienceFeeRequest extends l {

    public final String payuId;
    public final String merchantKey;
    public final double amount;
    public final String source;
    public final String timeStamp;
    public final String requestId;
    public final CommonDynamicAttributes commonDynamicAttributes;
    /**
     * Holds ConvenienceFeeCombination objects; buildVariableDynamicAttributes casts every element
     * to that type.
     */
    public final List variableDynamicAttributes;

    public ConvenienceFeeRequest(final Builder builder) {
        payuId = builder.payuId;
        merchantKey = builder.merchantKey;
        amount = builder.amount;
        source = builder.source;
        timeStamp = builder.timeStamp;
        requestId = builder.requestId;
        commonDynamicAttributes = builder.commonDynamicAttributes;
        variableDynamicAttributes = builder.variableDynamicAttributes;
    }


    /**
     * Only the mode is read from the argument; action is always the literal capture, whatever the
     * argument holds.
     */
    public final JSONObject buildCommonDynamicAttributes(CommonDynamicAttributes commonDynamicAttributes){
        JSONObject commonDynamicAttribute = new JSONObject();
        try {
            // A null mode removes the key, so the object may hold only action.
            commonDynamicAttribute.put("mode", commonDynamicAttributes.getMode());
            commonDynamicAttribute.put("action", "capture");

        } catch (JSONException e) {
            return null;
        }
        return commonDynamicAttribute;
    }
    public String toJson() {
            JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("payuId", payuId);
            rootObject.put("merchantKey", merchantKey);
            // A NaN or infinite amount makes this put throw JSONException, so the output then
            // holds only payuId and merchantKey.
            rootObject.put("amount", amount);
            rootObject.put("source", source);
            rootObject.put("timeStamp", timeStamp);
            rootObject.put("requestId", requestId);
            JSONObject commonDynamicAttribute=buildCommonDynamicAttributes(commonDynamicAttributes);
            if(commonDynamicAttribute!=null){
                rootObject.put("commonDynamicAttributes", commonDynamicAttribute);
            }
            JSONArray variableDynamicAttribute=buildVariableDynamicAttributes(variableDynamicAttributes);
            if(variableDynamicAttribute!=null){
                rootObject.put("variableDynamicAttributes", variableDynamicAttribute);
            }
        } catch (JSONException e) {
            Log.d(BinBaseDetailsRequest.class.getSimpleName(), "Exception " + e.getMessage());
        }
        return rootObject.toString();
    }

    /**
     * For example, two combinations give a two-element array, each element an object with
     * combinationKey and ibiboCode. An empty list gives an empty array, which is still added.
     */
    public final JSONArray buildVariableDynamicAttributes(List bins){
        JSONArray variableDynamicAttribute=new JSONArray();
        for(Object bin:bins){
            JSONObject cb=new JSONObject();
            try{
                cb.put("combinationKey", ((ConvenienceFeeCombination)bin).getCombinationKey());
                cb.put("ibiboCode", ((ConvenienceFeeCombination)bin).getIbiboCode());
                variableDynamicAttribute.put(cb);
            }catch(JSONException e){
                // One failed element drops the whole array, not just that element.
                return null;
            }

        }
        return variableDynamicAttribute;
    }

    public static class Builder {

        public String payuId;
        public String merchantKey;
        /**
         * Defaults to 0.0 when setAmount is never called.
         */
        public double amount;
        public String source;
        public String timeStamp;
        public String requestId;
        public CommonDynamicAttributes commonDynamicAttributes;
        public List variableDynamicAttributes;

        public Builder() {
        }

        public Builder setPayuId(String payuId) {
            this.payuId = payuId;
            return this;
        }

        public Builder setMerchantKey(String merchantKey) {
            this.merchantKey = merchantKey;
            return this;
        }

        public Builder setAmount(double amount) {
            this.amount = amount;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCommonDynamicAttributes(CommonDynamicAttributes commonDynamicAttributes) {
            this.commonDynamicAttributes = commonDynamicAttributes;
            return this;
        }

        public Builder setVariableDynamicAttributes(List variableDynamicAttributes) {
            this.variableDynamicAttributes = variableDynamicAttributes;
            return this;
        }

        /**
         * No value is checked here, so missing attribute fields only surface when toJson runs.
         */
        public ConvenienceFeeRequest build() {
            return new ConvenienceFeeRequest(this);
        }
    }

}
