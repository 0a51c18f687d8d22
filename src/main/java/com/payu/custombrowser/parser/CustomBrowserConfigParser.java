package com.payu.custombrowser.parser;

import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.custombrowser.util.CustomBrowserUtils;

import java.util.HashMap;

/**
 * Parses raw {@code Map<String, Object>} data into
 * a typed {@link CustomBrowserConfig} object.
 *
 * Validation is delegated to {@link ConfigValidator}. If any mandatory param is
 * missing or invalid, {@link #valid} is set to {@code false} and
 * {@link #errorMessage} is populated.
 *
 * Usage:
 * <pre>
 *   CustomBrowserConfigParser parser = new CustomBrowserConfigParser(rawMap).parse();
 *   if (parser.isValid()) {
 *       CustomBrowserConfig config = parser.getConfig();
 *   } else {
 *       String error = parser.getErrorMessage();
 *   }
 * </pre>
 */
public class CustomBrowserConfigParser {

    /**
     * Callers keep ownership of this map; the parser reads it and never changes it.
     */
    public final     HashMap<String, Object> params;          // raw config map
    /**
     * Stays null when validation fails, so check isValid before using getConfig.
     */
    public           CustomBrowserConfig     config;           // output — null until parse() succeeds
    public           boolean                 valid = true;     // false if validation fails
    public           String                  errorMessage;    // populated on failure

    public CustomBrowserConfigParser(HashMap<String, Object> params) {
        this.params = params;
    }

    // ── Getters ────────────────────────────────────────────────────────────────

    public CustomBrowserConfig getConfig() { return config; }
    public String              getErrorMessage() { return errorMessage; }
    public boolean             isValid() { return valid; }

    // ── Core parsing ───────────────────────────────────────────────────────────

    /**
     * Validates params then populates {@link #config}.
     * <p>
     * Mandatory keys: {@code key}, {@code transaction_id}, {@code cb_config}
     * (which itself must contain {@code post_data} and {@code url}).
     * <p>
     * Optional cb_config keys are mapped onto the config if present:
     * post_data, url, view_port_wide_enable, auto_approve, auto_select_otp,
     * internet_restored_window_ttl, sdk_version_name, merchant_checkout_activity_path,
     * html_data, cbdrawer_custom_menu, gms_provider_updated_status, react_version,
     * disable_intentseamless_failure, disable_backbutton_dialog, enable_ssl_dialog,
     * email, first_name, last_name, sms_permission, package_name_for_specific_app,
     * payment_type, phone_pe_user_cache_enabled, merchant_response_timeout.
     * <p>
     * Boolean-style strings ("true"/"false") are parsed via {@link Boolean#parseBoolean}.
     * Integer-style strings are parsed via {@link CustomBrowserUtils#toInt(String)}.
     *
     * @return this parser instance, for method chaining
     */
    public CustomBrowserConfigParser parse() {
        ConfigValidator validator = new ConfigValidator(params).validate();
        if (!validator.isValid()) {
            valid = false;
            errorMessage = validator.getErrorMessage();
            return this;
        }
        String key    = CustomBrowserUtils.asString(params.get("key"));
        String txnId  = CustomBrowserUtils.asString(params.get("transaction_id"));
        CustomBrowserConfig cfg  = new CustomBrowserConfig(key, txnId);
        // ConfigValidator has already checked that cb_config is a HashMap, so this cast does not
        // throw once validation passes.
        HashMap<?, ?>       cb   = (HashMap<?, ?>) params.get("cb_config");

        // After a passing validation cb is never null, so this guard does not change the result.
        if (cb != null) {
            // Mandatory
            if (cb.containsKey("post_data")) {
                // post_data and url are stored as strings through asString, whatever type the map
                // holds.
                cfg.setPayuPostData(CustomBrowserUtils.asString(cb.get("post_data")));
            }
            if (cb.containsKey("url")) {
                cfg.setPostURL(CustomBrowserUtils.asString(cb.get("url")));
            }

            // Optional
            if (cb.containsKey("view_port_wide_enable")) {
                // Boolean.parseBoolean is true only for "true" ignoring case; any other text, or
                // null, gives false.
                cfg.setViewPortWideEnable(Boolean.parseBoolean(CustomBrowserUtils.asString(cb.get("view_port_wide_enable"))));
            }
            if (cb.containsKey("auto_approve")) {
                cfg.setAutoApprove(Boolean.parseBoolean(CustomBrowserUtils.asString(cb.get("auto_approve"))));
            }
            if (cb.containsKey("auto_select_otp")) {
                cfg.setAutoSelectOTP(Boolean.parseBoolean(CustomBrowserUtils.asString(cb.get("auto_select_otp"))));
            }
            if (cb.containsKey("internet_restored_window_ttl")) {
                // Numeric keys go through asString and then toInt, so a value given as a string
                // such as "30" is read as 30.
                cfg.setInternetRestoredWindowTTL(CustomBrowserUtils.toInt(CustomBrowserUtils.asString(cb.get("internet_restored_window_ttl"))));
            }
            if (cb.containsKey("sdk_version_name")) {
                cfg.setSdkVersionName(CustomBrowserUtils.asString(cb.get("sdk_version_name")));
            }
            if (cb.containsKey("merchant_checkout_activity_path")) {
                cfg.setMerchantCheckoutActivityPath(CustomBrowserUtils.asString(cb.get("merchant_checkout_activity_path")));
            }
            if (cb.containsKey("html_data")) {
                cfg.setHtmlData(CustomBrowserUtils.asString(cb.get("html_data")));
            }
            if (cb.containsKey("cbdrawer_custom_menu")) {
                cfg.setCbDrawerCustomMenu(CustomBrowserUtils.toInt(CustomBrowserUtils.asString(cb.get("cbdrawer_custom_menu"))));
            }
            if (cb.containsKey("gms_provider_updated_status")) {
                cfg.setGmsProviderUpdatedStatus(CustomBrowserUtils.toInt(CustomBrowserUtils.asString(cb.get("gms_provider_updated_status"))));
            }
            if (cb.containsKey("react_version")) {
                cfg.setReactVersion(CustomBrowserUtils.asString(cb.get("react_version")));
            }
            if (cb.containsKey("disable_intentseamless_failure")) {
                cfg.setDisableIntentSeamlessFailure(CustomBrowserUtils.toInt(CustomBrowserUtils.asString(cb.get("disable_intentseamless_failure"))));
            }
            if (cb.containsKey("disable_backbutton_dialog")) {
                cfg.setDisableBackButtonDialog(Boolean.parseBoolean(CustomBrowserUtils.asString(cb.get("disable_backbutton_dialog"))));
            }
            if (cb.containsKey("enable_ssl_dialog")) {
                cfg.setEnableSslDialog(Boolean.parseBoolean(CustomBrowserUtils.asString(cb.get("enable_ssl_dialog"))));
            }
            if (cb.containsKey("email")) {
                cfg.setEmail(CustomBrowserUtils.asString(cb.get("email")));
            }
            if (cb.containsKey("first_name")) {
                cfg.setFirstName(CustomBrowserUtils.asString(cb.get("first_name")));
            }
            if (cb.containsKey("last_name")) {
                cfg.setLastName(CustomBrowserUtils.asString(cb.get("last_name")));
            }
            if (cb.containsKey("sms_permission")) {
                cfg.setMerchantSMSPermission(Boolean.parseBoolean(CustomBrowserUtils.asString(cb.get("sms_permission"))));
            }
            if (cb.containsKey("package_name_for_specific_app")) {
                cfg.setPackageNameForSpecificApp(CustomBrowserUtils.asString(cb.get("package_name_for_specific_app")));
            }
            if (cb.containsKey("payment_type")) {
                cfg.setPaymentType(CustomBrowserUtils.asString(cb.get("payment_type")));
            }
            if (cb.containsKey("phone_pe_user_cache_enabled")) {
                cfg.setIsPhonePeUserCacheEnabled(CustomBrowserUtils.toInt(CustomBrowserUtils.asString(cb.get("phone_pe_user_cache_enabled"))));
            }
            // Same key and setter as the earlier sdk_version_name check, so the stored value is
            // the same either way.
            if (cb.containsKey("sdk_version_name")) {
                cfg.setSdkVersionName(CustomBrowserUtils.asString(cb.get("sdk_version_name")));
            }
            if (cb.containsKey("merchant_response_timeout")) {
                cfg.setMerchantResponseTimeout(CustomBrowserUtils.toInt(CustomBrowserUtils.asString(cb.get("merchant_response_timeout"))));
            }
        }
        // config is set only on this path; a failed validation returns above and leaves it null.
        config = cfg;
        // Returning this lets callers chain parse() onto the constructor.
        return this;
    }
}
