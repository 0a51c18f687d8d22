/*
 * Describes one bin details request and turns it into a JSON string for sending. Callers create a
 * Builder with the card number, chain the optional setters, then call build. Its constructor
 * copies every builder field into final fields, so later builder changes do not reach a built
 * request. toJson then writes the fields under fixed keys, nesting the offer request only when one
 * was set and always writing both flags.
 */
package com.payu.india.Model.binBaseDetails;

import android.util.Log;

import com.payu.india.Model.validateOffer.ValidateOfferRequest;
import com.payu.paymentparamhelper.l;

import org.json.JSONException;
import org.json.JSONObject;

public class BinBaseDetailsRequest extends l {

    public final String cardNumber;
    public final String amount;
    public final String additionalCharges;
    public final String percentageAdditionalCharges;
    public final String txnId;
    public final String merchantKey;
    public final ValidateOfferRequest validateOfferRequest;
    /**
     * Serialized under the key isPricingCFEnable. It is false unless the builder set it.
     */
    public final boolean pricingCFEnable;
    public final String source;
    /**
     * Serialized under the key isSITxn. It is false unless the builder set it.
     */
    public final boolean sITxn;

    /**
     * Public, so a request can also be made from a Builder directly, with the same result as
     * build. The offer request is shared by reference, not copied.
     */
    public BinBaseDetailsRequest(final Builder builder) {
        cardNumber = builder.cardNumber;
        amount = builder.amount;
        additionalCharges = builder.additionalCharges;
        percentageAdditionalCharges = builder.percentageAdditionalCharges;
        txnId = builder.txnId;
        merchantKey = builder.merchantKey;
        validateOfferRequest = builder.validateOfferRequest;
        pricingCFEnable = builder.pricingCFEnable;
        source = builder.source;
        sITxn = builder.sITxn;
    }

    public String toJson() {
        JSONObject rootObject = new JSONObject();
        try {
            // org.json put with a null value removes the key, so any string field the builder left
            // unset is omitted rather than written as null.
            rootObject.put("cardNumber", cardNumber);
            rootObject.put("amount", amount);
            rootObject.put("additionalCharges", additionalCharges);
            rootObject.put("percentageAdditionalCharges", percentageAdditionalCharges);
            rootObject.put("txnId", txnId);
            rootObject.put("merchantKey", merchantKey);
            if (validateOfferRequest != null)
                rootObject.put("validateOfferRequest", validateOfferRequest.toJson());
            rootObject.put("isPricingCFEnable", pricingCFEnable);
            // source has no default. If it is null, the key is left out, as with the other
            // fields. toUpperCase uses the default locale.
            rootObject.put("source", source != null ? source.toUpperCase() : null);
            rootObject.put("isSITxn", sITxn);
        } catch (JSONException e) {
            Log.d(BinBaseDetailsRequest.class.getSimpleName(), "Exception " + e.getMessage());
        }
        return rootObject.toString();
    }

    public static class Builder {

        /**
         * The one value fixed when the Builder is created; every other value comes from an
         * optional setter.
         */
        public final String cardNumber;
        public String amount;
        public String additionalCharges;
        public String percentageAdditionalCharges;
        public String txnId;
        public String merchantKey;
        public ValidateOfferRequest validateOfferRequest;
        public boolean pricingCFEnable;
        public String source;
        public boolean sITxn;

        public Builder(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        /**
         * Each setter returns this so calls can be chained, and a later call overwrites an earlier
         * one.
         */
        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder setAdditionalCharges(String additionalCharges) {
            this.additionalCharges = additionalCharges;
            return this;
        }

        public Builder setPercentageAdditionalCharges(String percentageAdditionalCharges) {
            this.percentageAdditionalCharges = percentageAdditionalCharges;
            return this;
        }

        public Builder setTxnId(String txnId) {
            this.txnId = txnId;
            return this;
        }

        public Builder setMerchantKey(String merchantKey) {
            this.merchantKey = merchantKey;
            return this;
        }

        public Builder setValidateOfferRequest(ValidateOfferRequest validateOfferRequest) {
            this.validateOfferRequest = validateOfferRequest;
            return this;
        }

        public Builder setPricingCFEnable(boolean pricingCFEnable) {
            this.pricingCFEnable = pricingCFEnable;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setSITxn(boolean isSITxn) {
            this.sITxn = isSITxn;
            return this;
        }

        /**
         * Values are not checked here. A missing source is left out of the output of toJson.
         */
        public BinBaseDetailsRequest build() {
            return new BinBaseDetailsRequest(this);
        }
    }
}
