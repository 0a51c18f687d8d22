/*
 * Gathers offer-lookup parameters through a chained builder and serializes them to a JSON string
 * for an API call. build() hands the builder to the protected constructor, which copies each value
 * through private static accessors. toJsonString() starts from an optional raw JSON payload passed
 * through normalizeKeys and puts the builder's values on top of it. Amounts are longs, the code
 * lists become JSON arrays, and a JSONException while building makes the method return null.
 */
package com.payu.india.Model;

import com.payu.india.Payu.PayuUtils;
import com.payu.paymentparamhelper.BaseApiRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferRequest extends BaseApiRequest {
    private final String percentageAdditionalCharges;
    private final String merchantAdditionalCharges;
    private final String txnId;
    private final String bin;
    /**
     * Sent as a JSON number under txnAmount.
     */
    private long amount;
    private long additionalCharges;
    /**
     * Filled from the builder's offerKeys through the accessor named getBin.
     */
    private JSONArray offerKeys;
    private boolean autoApplyOffer;
    private List bankCodes;
    private List emiCodes;
    /**
     * Parsed in toJsonString after normalizeKeys has run on it, and used as the base object that
     * the other fields are put into.
     */
    private String rawJson;

    public String toJsonString() {
        try {
            // Keys that are already in the parsed rawJson are overwritten by the puts below. The
            // exception is offerKeys, which is replaced only when the builder's array is
            // non-empty, so a raw payload's offerKeys survives when none are set on the builder.
            JSONObject details = rawJson != null ? normalizeKeys(rawJson) : new JSONObject();
            details.put("txnAmount", amount);
            details.put("additionalCharges", additionalCharges);

            if (offerKeys != null && offerKeys.length() > 0) {
                details.put("offerKeys", offerKeys);
            }
            details.put("autoApplyOffer", autoApplyOffer);
            // bankCodes is converted to a JSONArray, as emiCodes is.
            details.put("bankCodes", bankCodes != null ? new JSONArray(bankCodes) : null);

            JSONArray emiJsonArray = new JSONArray();
            // emiCodes left unset on the builder is sent as an empty array, as an empty list is.
            if (emiCodes != null) {
                // Each element is cast to String, so a non-String element throws
                // ClassCastException, which the JSONException handler does not catch.
                for (String code : (List<String>) emiCodes) {
                    emiJsonArray.put(code);
                }
            }
            details.put("emiCodes", emiJsonArray);

            // Always sent as true, whatever was set on the builder.
            details.put("disableOverrideNceConfig", true);
            details.put("percentageAdditionalCharges", percentageAdditionalCharges);
            details.put("merchantAdditionalCharges", merchantAdditionalCharges);
            details.put("txnId", txnId);
            details.put("bin",bin);

            return details.toString();
        } catch (JSONException e) {
            // Callers get null rather than an exception and must check for it.
            return null;
        }
    }

    /**
     * Works on the raw text before parsing.
     */
    JSONObject normalizeKeys(String raw) {
        // Renames keys of the raw JSON to the names used in the request
        String normalized = raw;
        normalized = PayuUtils.replaceString(normalized, "sku_id", "skuId");
        normalized = PayuUtils.replaceString(normalized, "amount_per_sku", "skuAmount");
        normalized = PayuUtils.replaceString(normalized, "amount_per_sku", "skuAmount");
        normalized = PayuUtils.replaceString(normalized, "offer_key", "offerKeys");
        normalized = PayuUtils.replaceString(normalized, "offer_auto_apply", "autoApply");
        normalized = PayuUtils.replaceString(normalized, "sku_details", "skus");
        try {
            return new JSONObject(normalized);
        } catch (JSONException e) {
            // Malformed rawJson falls back to an empty object, so the request then carries only
            // the builder's own fields and no error is raised.
            return new JSONObject();
        }
    }

    protected OfferRequest(OfferRequestBuilder builder) {
        amount = OfferRequestBuilder.getAmount(builder);
        additionalCharges = OfferRequestBuilder.getAdditionalCharges(builder);
        // getBin returns the builder's offerKeys array.
        offerKeys = OfferRequestBuilder.getBin(builder);
        autoApplyOffer = OfferRequestBuilder.isAutoApplyOffer(builder);
        bankCodes = OfferRequestBuilder.getBankCodes(builder);
        emiCodes = OfferRequestBuilder.getEmiCodes(builder);
        rawJson = OfferRequestBuilder.getRawJson(builder);
        percentageAdditionalCharges = OfferRequestBuilder.getPercentageAdditionalCharges(builder);
        merchantAdditionalCharges = OfferRequestBuilder.getMerchantAdditionalCharges(builder);
        txnId = OfferRequestBuilder.getTxnId(builder);
        // getOfferKeys returns the builder's bin string.
        bin = OfferRequestBuilder.getOfferKeys(builder);

    }

    public static class OfferRequestBuilder {

        /**
         * Public, so it can be set directly as well as through setTxnId.
         */
        public String txnId;
        private long amount;
        private long additionalCharges;
        private String bin;
        private JSONArray offerKeys;
        private boolean autoApplyOffer;
        private List bankCodes;
        private List emiCodes;
        private String rawJson;
        private String percentageAdditionalCharges;
        private String merchantAdditionalCharges;

        public OfferRequestBuilder setPercentageAdditionalCharges(String percentageAdditionalCharges) {
            this.percentageAdditionalCharges = percentageAdditionalCharges;
            return this;
        }

        public OfferRequestBuilder setMerchantAdditionalCharges(String merchantAdditionalCharges) {
            this.merchantAdditionalCharges = merchantAdditionalCharges;
            return this;
        }

        /**
         * Returns the bin string even though the name says otherwise.
         */
        private static String getOfferKeys(OfferRequestBuilder builder) {
            return builder.bin;
        }

        private static String getPercentageAdditionalCharges(OfferRequestBuilder builder) {
            return builder.percentageAdditionalCharges;
        }

        private static String getMerchantAdditionalCharges(OfferRequestBuilder builder) {
            return builder.merchantAdditionalCharges;
        }

        private static long getAmount(OfferRequestBuilder builder) {
            return builder.amount;
        }

        private static long getAdditionalCharges(OfferRequestBuilder builder) {
            return builder.additionalCharges;
        }

        /**
         * Returns the offerKeys array even though the name says otherwise.
         */
        private static JSONArray getBin(OfferRequestBuilder builder) {
            return builder.offerKeys;
        }

        private static boolean isAutoApplyOffer(OfferRequestBuilder builder) {
            return builder.autoApplyOffer;
        }

        private static List getBankCodes(OfferRequestBuilder builder) {
            return builder.bankCodes;
        }

        private static List getEmiCodes(OfferRequestBuilder builder) {
            return builder.emiCodes;
        }

        private static String getRawJson(OfferRequestBuilder builder) {
            return builder.rawJson;
        }

        private static String getTxnId(OfferRequestBuilder builder) {
            return builder.txnId;
        }

        public OfferRequestBuilder setAmount(long amount) {
            this.amount = amount;
            return this;
        }

        public OfferRequestBuilder setBin(String bins) {
            this.bin = bins;
            return this;
        }

        public OfferRequestBuilder setAdditionalCharges(long additionalCharges) {
            this.additionalCharges = additionalCharges;
            return this;
        }

        public OfferRequestBuilder setOfferKeys(JSONArray offerKeys) {
            this.offerKeys = offerKeys;
            return this;
        }

        public OfferRequestBuilder setAutoApplyOffer(boolean autoApplyOffer) {
            this.autoApplyOffer = autoApplyOffer;
            return this;
        }

        public OfferRequestBuilder setBankCodes(List bankCodes) {
            this.bankCodes = bankCodes;
            return this;
        }

        public OfferRequestBuilder setEmiCodes(List emiCodes) {
            this.emiCodes = emiCodes;
            return this;
        }

        public OfferRequestBuilder setRawJson(String rawJson) {
            this.rawJson = rawJson;
            return this;
        }

        public OfferRequestBuilder setTxnId(String txnId) {
            this.txnId = txnId;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values.
         */
        public OfferRequest build() {
            return new OfferRequest(this);
        }
    }
}
