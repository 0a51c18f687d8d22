/*
 * Holds the settings for one input field: text attributes, a length range, and required and active
 * flags, each reachable both as a public field and through accessors. The class applies none of
 * these settings itself, and reading and enforcing them is left to the caller.
 */
package com.fenmemex.ipaydmr.model;

public class DmrFieldRule {


    public String code;
    public String label;
    public String format;
    public String detail;
    /**
     * regex and pattern are plain strings that are never compiled here, so an invalid expression
     * surfaces only where a caller compiles it.
     */
    public String regex;
    public String pattern;
    public String hint;
    /**
     * Unset ints stay 0 and unset booleans stay false, so a rule that is never filled in reads as
     * length 0 to 0, not required and not active. No setter checks that minLength is at most
     * maxLength.
     */
    public int minLength;
    public int maxLength;
    public boolean required;
    public boolean active;

    public String getHint() {
        return hint;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getLabel() {
        return label;
    }

    public String getFormat() {
        return format;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public String getRegex() {
        return regex;
    }

    public String getPattern() {
        return pattern;
    }
    public boolean isRequired() {
        return required;
    }

    public boolean isActive() {
        return active;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }


}
