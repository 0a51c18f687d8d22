package com.payu.india.Model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the list of services to be requested from the server.
 */
public class SdkFeatures {
    public final boolean additionalCharges;
    public final boolean taxSpecification;
    public final boolean downStatus;
    public final boolean offerDetails;
    public final boolean extendedPaymentDetails;
    public final boolean paymentDetailsWithExtraFields;
    public final boolean merchantDetails;
    public final boolean sdkDetails;
    public final boolean customerEligibility;

    /**
     * To json json object.
     *
     * @return the json object
     */
    public JSONObject toJson() {
        // Only features set to true are added, so a builder with nothing enabled yields an empty
        // object.
        JSONObject jsonObject = new JSONObject();
        try {
            // Each key name is what the request carries for that feature; renaming one changes the
            // request sent.
            if (additionalCharges) jsonObject.put("getAdditionalCharges", additionalCharges);
            if (taxSpecification) jsonObject.put("getTaxSpecification", taxSpecification);
            if (downStatus) jsonObject.put("checkDownStatus", downStatus);
            if (offerDetails) jsonObject.put("getOfferDetails", offerDetails);
            if (extendedPaymentDetails)
                jsonObject.put("getExtendedPaymentDetails", extendedPaymentDetails);
            if (customerEligibility)
                jsonObject.put("checkCustomerEligibility", customerEligibility);
            if (merchantDetails) jsonObject.put("getMerchantDetails", merchantDetails);
            if (paymentDetailsWithExtraFields)
                jsonObject.put("getPaymentDetailsWithExtraFields", paymentDetailsWithExtraFields);
            if (sdkDetails) jsonObject.put("getSdkDetails", sdkDetails);
        } catch (JSONException e) {
            // A put failure is only logged, and the object is returned with whatever keys were
            // added before it.
            Log.d(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }
        return jsonObject;
    }


    /**
     * Copies each flag from the builder, so later changes to the builder do not affect this
     * instance.
     */
    public SdkFeatures(Builder builder) {
        additionalCharges = builder.additionalCharges;
        taxSpecification = builder.taxSpecification;
        downStatus = builder.downStatus;
        offerDetails = builder.offerDetails;
        extendedPaymentDetails = builder.extendedPaymentDetails;
        customerEligibility = builder.customerEligibility;
        merchantDetails = builder.merchantDetails;
        paymentDetailsWithExtraFields = builder.paymentDetailsWithExtraFields;
        sdkDetails = builder.sdkDetails;
    }

    /**
     * The Builder class.
     */
    public static class Builder {
        public boolean additionalCharges;
        public boolean taxSpecification;
        public boolean downStatus;
        public boolean offerDetails;
        public boolean extendedPaymentDetails;
        public boolean paymentDetailsWithExtraFields;
        public boolean merchantDetails;
        public boolean sdkDetails;
        public boolean customerEligibility;

        /**
         * Instantiates a new Builder.
         */
        public Builder() {
        }

        /**
         * Sets additional charges.
         *
         * @param additionalCharges the additional charges
         * @return this builder
         */
        public Builder setAdditionalCharges(boolean additionalCharges) {
            this.additionalCharges = additionalCharges;
            return this;
        }

        /**
         * Sets tax specification.
         *
         * @param taxSpecification the tax specification
         * @return this builder
         */
        public Builder setTaxSpecification(boolean taxSpecification) {
            this.taxSpecification = taxSpecification;
            return this;
        }

        /**
         * Sets down status.
         *
         * @param downStatus the down status
         * @return this builder
         */
        public Builder setDownStatus(boolean downStatus) {
            this.downStatus = downStatus;
            return this;
        }

        /**
         * Sets extended payment details.
         *
         * @param extendedPaymentDetails the extended payment details
         * @return this builder
         */
        public Builder setExtendedPaymentDetails(boolean extendedPaymentDetails) {
            this.extendedPaymentDetails = extendedPaymentDetails;
            return this;
        }

        /**
         * Sets merchant details.
         *
         * @param merchantDetails the merchant details
         * @return this builder
         */
        public Builder setMerchantDetails(boolean merchantDetails) {
            this.merchantDetails = merchantDetails;
            return this;
        }

        /**
         * Sets customer eligibility.
         *
         * @param customerEligibility the customer eligibility
         * @return this builder
         */
        public Builder setCustomerEligibility(Boolean customerEligibility) {
            this.customerEligibility = customerEligibility;
            return this;
        }

        /**
         * Sets payment details with extra fields.
         *
         * @param paymentDetailsWithExtraFields the payment details with extra fields
         * @return this builder
         */
        public Builder setPaymentDetailsWithExtraFields(boolean paymentDetailsWithExtraFields) {
            this.paymentDetailsWithExtraFields = paymentDetailsWithExtraFields;
            return this;
        }

        /**
         * Sets sdk details.
         *
         * @param sdkDetails the sdk details
         * @return this builder
         */
        public Builder setSdkDetails(boolean sdkDetails) {
            this.sdkDetails = sdkDetails;
            return this;
        }

        /**
         * Build sdk features.
         *
         * @return the sdk features
         */
        public SdkFeatures build() {
            // Each call produces a new independent SdkFeatures from the builder's current flags.
            return new SdkFeatures(this);
        }
    }
}
