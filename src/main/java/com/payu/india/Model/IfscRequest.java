/*
 * Collects a mobile number and a list of IFSC codes through a chained builder and turns them into
 * a JSON request body. build() passes the builder to the constructor, which copies both fields
 * into final fields. toJson() then puts mobile and, only when the list has entries, an ifscCodes
 * array.
 */
package com.payu.india.Model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IfscRequest {
    private final String mobile;
    private final ArrayList ifscCodes;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            // A null or empty list leaves the key out instead of sending an empty array.
            if (ifscCodes != null && !ifscCodes.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (Object code : ifscCodes) {
                    // Each element is cast to String, so a non-String element throws
                    // ClassCastException, which the JSONException handler does not catch.
                    jsonArray.put((String) code);
                }
                json.put("ifscCodes", jsonArray);
            }
        } catch (JSONException e) {
            // On a JSONException the object is still returned with whatever keys were put before
            // the failure.
            Log.d(IfscRequest.this.getClass().getSimpleName(), "JSONException " + e.getMessage());
        }
        return json;
    }

    protected IfscRequest(IfscRequestBuilder builder) {

        mobile = IfscRequestBuilder.getMobile(builder);
        ifscCodes = IfscRequestBuilder.getIfscCodes(builder);

    }

    public static class IfscRequestBuilder {
        private String mobile;
        private ArrayList ifscCodes;


        /**
         * These private static accessors let the enclosing class read the builder's private state.
         */
        private static String getMobile(IfscRequestBuilder builder) {
            return builder.mobile;
        }

        private static ArrayList getIfscCodes(IfscRequestBuilder builder) {
            return builder.ifscCodes;
        }

        public IfscRequestBuilder setIfscCodes(ArrayList ifscCodes) {
            this.ifscCodes = ifscCodes;
            return this;
        }

        public IfscRequestBuilder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        /**
         * Create a new instance of IfscRequest the data we set.
         *
         * @return the IfscRequest
         */
        public IfscRequest build() {
            return new IfscRequest(this);
        }
    }
}
