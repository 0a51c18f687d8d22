package com.payu.custombrowser.parser;

import android.text.TextUtils;

import com.payu.custombrowser.util.CustomBrowserUtils;

import java.util.HashMap;

/**
 * Validates the raw {@code Map<String, Object>} configuration before it is
 * parsed by {@link CustomBrowserConfigParser}.
 *
 * Mandatory fields checked here:
 *   - {@code key}           — must not be empty
 *   - {@code transaction_id} — must not be empty
 *   - {@code cb_config}     — custom-browser config map must be a non-null HashMap
 *                              and must contain both {@code post_data} and {@code url}
 *
 * Usage:
 * <pre>
 *   ConfigValidator validator = new ConfigValidator(rawParams).validate();
 *   if (!validator.isValid()) {
 *       String error = validator.getErrorMessage();
 *   }
 * </pre>
 */
public class ConfigValidator {

    /**
     * Holds only the first failure, because each check returns straight after setting it.
     */
    public String errorMessage;   // populated on first validation failure
    public final HashMap<String, Object> params;  // raw params to validate
    public boolean valid = true; // flipped to false if any check fails

    public ConfigValidator(HashMap<String, Object> params) {
        this.params = params;
    }

    // ── Getters ────────────────────────────────────────────────────────────────

    public String getErrorMessage() { return errorMessage; }
    /**
     * Stays true until validate runs, so call validate before reading this.
     */
    public boolean isValid() { return valid; }


    /**
     * Runs all mandatory-param checks in order.
     *
     * @return this validator instance — call {@link #isValid()} to read the result
     */
    public ConfigValidator validate() {
        // ── Mandatory field: key
        if (!params.containsKey("key") || TextUtils.isEmpty(CustomBrowserUtils.asString(params.get("key")))) {
            // TextUtils.isEmpty covers both a null value and "" from asString.
            valid = false;
            errorMessage = "Mandatory param key is missing";
            return this;
        }

        // ── Mandatory field: transaction_id
        if (!params.containsKey("transaction_id") || TextUtils.isEmpty(CustomBrowserUtils.asString(params.get("transaction_id")))) {
            valid = false;
            errorMessage = "Mandatory param transaction_id is missing";
            return this;
        }

        // ── Mandatory field: cb_config (must be a non-null HashMap)
        if (!params.containsKey("cb_config") || params.get("cb_config") == null || !(params.get("cb_config") instanceof HashMap)) {
            valid = false;
            errorMessage = "Invalid param cb_config";
            return this;
        }

        // ── Mandatory sub-fields inside cb_config: post_data + url
        try {
            // instanceof HashMap has already passed, so this cast cannot fail here; the catch
            // below only matters if that check changes.
            HashMap<?, ?> cb = (HashMap<?, ?>) params.get("cb_config");
            if (cb != null) {
                // Only the presence of the key is checked; a null or empty post_data value still
                // passes.
                if (!cb.containsKey("post_data")) {
                    valid = false;
                    errorMessage = "Mandatory param post_data is missing";
                    return this;
                }
                // Like post_data, an entry for url with a null value still passes.
                if (!cb.containsKey("url")) {
                    valid = false;
                    errorMessage = "Mandatory param url is missing";
                    return this;
                }
            }
        } catch (ClassCastException e) {
            // A failed cast of cb_config is treated as invalid
            valid = false;
            errorMessage = "Invalid param cb_config";
        }
        // Reached with valid still true only when every check passed.
        return this;
    }
}
