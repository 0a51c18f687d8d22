// Stand-in for PayU CheckoutPro (not served by the registries here): the parameters of one payment.
package com.payu.base.models;

import java.util.HashMap;

/** Built with {@link Builder}; the checkout stand-in reads the order, amount and return URLs. */
public class PayUPaymentParams {

    private String amount = "";
    private String key = "";
    private String productInfo = "";
    private String transactionId = "";
    private String firstName = "";
    private String email = "";
    private String phone = "";
    private String surl = "";
    private String furl = "";

    public String getAmount() {
        return amount;
    }

    public String getKey() {
        return key;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getSurl() {
        return surl;
    }

    public String getFurl() {
        return furl;
    }

    public static class Builder {

        private final PayUPaymentParams params = new PayUPaymentParams();

        public Builder setAmount(String amount) {
            params.amount = amount;
            return this;
        }

        /**
         * Ignored here, while PayU chooses its production or test servers from this flag.
         */
        public Builder setIsProduction(boolean production) {
            return this;
        }

        public Builder setKey(String key) {
            params.key = key;
            return this;
        }

        public Builder setProductInfo(String productInfo) {
            params.productInfo = productInfo;
            return this;
        }

        public Builder setPhone(String phone) {
            params.phone = phone;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            params.transactionId = transactionId;
            return this;
        }

        public Builder setFirstName(String firstName) {
            params.firstName = firstName;
            return this;
        }

        public Builder setEmail(String email) {
            params.email = email;
            return this;
        }

        public Builder setSurl(String surl) {
            params.surl = surl;
            return this;
        }

        public Builder setFurl(String furl) {
            params.furl = furl;
            return this;
        }

        public Builder setUserCredential(String userCredential) {
            return this;
        }

        /**
         * Dropped here, unlike PayU, which carries these extra parameters into the payment.
         */
        public Builder setAdditionalParams(HashMap<String, Object> additionalParams) {
            return this;
        }

        /** Standing instructions; the app passes none. */
        public Builder setPayUSIParams(Object siParams) {
            return this;
        }

        public PayUPaymentParams build() {
            return params;
        }
    }
}
