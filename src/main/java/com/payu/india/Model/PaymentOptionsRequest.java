/*
 * Builds a small JSON body that nests one payment-option entry under a paymentOptions key. The
 * builder collects three strings, and build() copies them into final fields. toJson() picks one of
 * two shapes depending on whether innerValue was set.
 */
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionsRequest {

    private final String optionName;
    private final String innerName;
    private final String innerValue;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject innerJson = new JSONObject();
        try {
            // With optionName "a", innerName "b" and innerValue "c", the result is
            // {"paymentOptions":{"a":{"b":"c"}}}. With innerValue null it is
            // {"paymentOptions":{"a":"b"}}.
            if (innerValue != null) {
                JSONObject value = new JSONObject();
                // A null innerName or optionName makes put throw JSONException, which the empty
                // handler catches. toJson then returns an object with no paymentOptions key.
                value.put(innerName, innerValue);
                innerJson.put(optionName, value);
            } else {
                // If innerName is also null, Android's org.json drops the key, which gives
                // {"paymentOptions":{}}.
                innerJson.put(optionName, innerName);
            }
            json.put("paymentOptions", innerJson);
        } catch (JSONException e) {
        }

        return json;
    }

    protected PaymentOptionsRequest(PaymentOptionsRequestBuilder builder) {

        optionName = PaymentOptionsRequestBuilder.getOptionName(builder);
        innerName = PaymentOptionsRequestBuilder.getInnerName(builder);
        innerValue = PaymentOptionsRequestBuilder.getInnerValue(builder);

    }

    public static class PaymentOptionsRequestBuilder {
        /**
         * All three start as null, so any setter left uncalled leaves that field null in the built
         * request.
         */
        private String optionName = null;
        private String innerName = null;
        private String innerValue = null;

        private static String getOptionName(PaymentOptionsRequestBuilder builder) {
            return builder.optionName;
        }

        private static String getInnerName(PaymentOptionsRequestBuilder builder) {
            return builder.innerName;
        }

        private static String getInnerValue(PaymentOptionsRequestBuilder builder) {
            return builder.innerValue;
        }

        public PaymentOptionsRequestBuilder setOptionName(String optionName) {
            this.optionName = optionName;
            return this;
        }

        public PaymentOptionsRequestBuilder setInnerName(String innerName) {
            this.innerName = innerName;
            return this;
        }

        public PaymentOptionsRequestBuilder setInnerValue(String innerValue) {
            this.innerValue = innerValue;
            return this;
        }

        /**
         * Create a new instance of PaymentOptionsRequest the data we set.
         *
         * @return the PaymentOptionsRequest
         */
        public PaymentOptionsRequest build() {
            return new PaymentOptionsRequest(this);
        }
    }
}
