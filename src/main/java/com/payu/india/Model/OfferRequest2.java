/*
 * Assembles the JSON body of an offer request. A Builder gathers a request id and four optional
 * sections, and build() hands the builder to the constructor, which pulls each value out through
 * the Builder's static getters. toJson() then turns the result into a string. The request id is
 * put first, and each of transactionDetails, customerDetails, filters and useCase is added only
 * when it is non-null, using that section's own toJson().
 */
package com.payu.india.Model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferRequest2 {
    /**
     * Only requestId is final; the four section fields stay public and mutable, so they can be
     * replaced after build() and before toJson() is called.
     */
    public final String requestId;
    public PaymentOptionsRequest filters;
    public SdkFeatures useCase;
    public TransactionDetails transactionDetails;
    public IfscRequest customerDetails;

    /*
     * Constructor that takes in a Builder object as its only parameter in order to set
     * all the class' attributes
     */
    public OfferRequest2(Builder builder) {
        requestId = Builder.getRequestId(builder);
        filters = Builder.getFilters(builder);
        useCase = Builder.getUseCase(builder);
        customerDetails = Builder.getCustomerDetails(builder);
        transactionDetails = Builder.getTransactionDetails(builder);
    }

    /**
     * A JSONException part way through is only logged, so the returned string then holds just the
     * keys put before the failure; a missing section yields no key at all rather than a null
     * value.
     */
    public String toJson() {
        JSONObject merchantRequest = new JSONObject();
        try {
            merchantRequest.put("requestId", requestId);
            if (transactionDetails != null) {
                merchantRequest.put("transactionDetails", transactionDetails.toJson());
            }
            if (customerDetails != null) {
                merchantRequest.put("customerDetails", customerDetails.toJson());
            }
            if (filters != null) {
                merchantRequest.put("filters", filters.toJson());
            }
            if (useCase != null) {
                merchantRequest.put("useCase", useCase.toJson());
            }
        } catch (JSONException e) {
            Log.d(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }
        return merchantRequest.toString();
    }

    /*
     * The Builder class is responsible for collecting the required data
     * and creating an OfferRequest2 instance for us
     */
    public static class Builder {

        /**
         * Defaults to the current time in milliseconds as a decimal string, taken when the Builder
         * is created; for example, a builder made at 1234 ms gets "1234". withRequestId replaces
         * it.
         */
        public String requestId = String.valueOf(System.currentTimeMillis());
        public PaymentOptionsRequest filters = null;
        public IfscRequest customerDetails = null;
        public SdkFeatures useCase = null;
        public TransactionDetails transactionDetails = null;

        public Builder withFilters(PaymentOptionsRequest filters) {
            this.filters = filters;
            return this;
        }

        public Builder withCustomerDetails(IfscRequest customerDetails) {
            this.customerDetails = customerDetails;
            return this;
        }

        public Builder withRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder withTransactionDetails(TransactionDetails transactionDetails) {
            this.transactionDetails = transactionDetails;
            return this;
        }

        public Builder withUseCase(SdkFeatures useCase) {
            this.useCase = useCase;
            return this;
        }

        /**
         * Each call makes a new OfferRequest2 from the builder's current values; nested section
         * objects are shared by reference, not copied.
         */
        public OfferRequest2 build() {
            return new OfferRequest2(this);
        }

        public static String getRequestId(Builder builder) {
            return builder.requestId;
        }

        public static PaymentOptionsRequest getFilters(Builder builder) {
            return builder.filters;
        }

        public static SdkFeatures getUseCase(Builder builder) {
            return builder.useCase;
        }

        public static IfscRequest getCustomerDetails(Builder builder) {
            return builder.customerDetails;
        }

        public static TransactionDetails getTransactionDetails(Builder builder) {
            return builder.transactionDetails;
        }
    }

}
