/*
 * Describes a transaction's amount, optional charge strings and a pre-authorize flag, built
 * through a Builder and rendered by toJson as a JSONObject for a request body. The constructor
 * copies the builder's four values into final fields, so later changes to the builder do not reach
 * a built instance.
 */
package com.payu.india.Model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetails {

    public final double      amount;
    public final String      additionalCharges;
    public final String      percentageCharges;
    public final boolean     preAuthorize;

    public TransactionDetails(Builder builder) {
        amount = Builder.getAmount(builder);
        additionalCharges = Builder.getAdditionalCharges(builder);
        percentageCharges = Builder.getPercentageCharges(builder);
        preAuthorize = Builder.getPreAuthorize(builder);
    }

    public JSONObject toJson() {
        JSONObject transactionDetail = new JSONObject();
        try {
            // JSONObject rejects NaN and infinite doubles with a JSONException, which the catch
            // only logs. Because amount is put first, such an amount returns an empty object.
            transactionDetail.put("amount", amount);
            // Sent as the number 1 only when true; false leaves the key out rather than sending 0.
            if (preAuthorize) {
                transactionDetail.put("pre_authorize", 1);
            }
            // Whitespace-only values are dropped; for example, "  " is skipped while " 10" is sent
            // untrimmed as " 10". The same rule applies to percentageCharges.
            if (additionalCharges != null && !additionalCharges.trim().isEmpty()) {
                transactionDetail.put("additional_charges", additionalCharges);
            }
            if (percentageCharges != null && !percentageCharges.trim().isEmpty()) {
                transactionDetail.put("percentage_additional_charges", percentageCharges);
            }
        } catch (JSONException e) {
            Log.d(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }
        return transactionDetail;
    }

    public static class Builder {

        /**
         * A builder that never calls withAmount yields an amount of 0.0, which toJson still sends.
         */
        public double amount = 0;
        public String additionalCharges;
        public String percentageCharges;
        public boolean preAuthorize;

        public Builder withAdditionalCharges(String additionalCharges) {
            this.additionalCharges = additionalCharges;
            return this;
        }

        public Builder withPercentageCharges(String percentageCharges) {
            this.percentageCharges = percentageCharges;
            return this;
        }

        public Builder withAmount(double amount) {
            this.amount = amount;
            return this;
        }

        public Builder withPreAuthorize(boolean preAuthorize) {
            this.preAuthorize = preAuthorize;
            return this;
        }

        public TransactionDetails build() {
            return new TransactionDetails(this);
        }

        public static double getAmount(Builder builder) {
            return builder.amount;
        }

        public static String getAdditionalCharges(Builder builder) {
            return builder.additionalCharges;
        }

        public static String getPercentageCharges(Builder builder) {
            return builder.percentageCharges;
        }

        public static boolean getPreAuthorize(Builder builder) {
            return builder.preAuthorize;
        }
    }
}
