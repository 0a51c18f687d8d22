package com.payu.india.Model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type User details.
 */
public class UserDetails {

    /**
     * Instantiates a new User details.
     *
     * @param builder the builder
     */
    public UserDetails(Builder builder) {
        email = builder.email;
        phoneNumber = builder.phoneNumber;
        userToken = builder.userToken;
        loggedInPhoneNumber = builder.loggedInPhoneNumber;
    }

    public String email;
    public String phoneNumber;
    public String userToken;
    public String loggedInPhoneNumber;

    /**
     * To json json object.
     *
     * @return the json object
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Email and phone number are always put; a null value leaves the key out of the
            // object.
            jsonObject.put("email", email);
            jsonObject.put("phoneNo", phoneNumber);

            // The token is only added when present.
            if (userToken != null) {
                jsonObject.put("userToken", userToken);
            }
            // A blank or whitespace-only logged-in number is left out, so only a meaningful number
            // is sent.
            if (loggedInPhoneNumber != null && !loggedInPhoneNumber.trim().isEmpty()) {
                jsonObject.put("loggedInPhoneNumber", loggedInPhoneNumber);
            }
        } catch (JSONException e) {
            // A put failure is logged and the partly built object is still returned.
            Log.d(this.getClass().getSimpleName(), "IOException " + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * The type Builder.
     */
    public static class Builder {
        /**
         * The token is fixed at construction and cannot be changed through the builder afterwards.
         */
        public final String userToken;
        public String email;
        public String phoneNumber;
        public String loggedInPhoneNumber;

        /**
         * Instantiates a new Builder.
         *
         * @param userToken the user token
         */
        public Builder(String userToken) {
            this.userToken = userToken;
        }

        /**
         * Sets email.
         *
         * @param email the email
         * @return this builder
         */
        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        /**
         * Sets phone number.
         *
         * @param phoneNumber the phone number
         * @return this builder
         */
        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        /**
         * Sets logged in phone number.
         *
         * @param loggedInPhoneNumber the logged in phone number
         * @return this builder
         */
        public Builder setLoggedInPhoneNumber(String loggedInPhoneNumber) {
            this.loggedInPhoneNumber = loggedInPhoneNumber;
            return this;
        }

        /**
         * Build user details.
         *
         * @return the user details
         */
        public UserDetails build() {
            return new UserDetails(this);
        }
    }

}
