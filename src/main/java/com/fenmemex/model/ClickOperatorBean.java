/*
 * Carries one operator entry for the operator grid in six String fields, filled through setters,
 * with code, name and icon read back through getters. A new instance holds null in every field
 * until the matching setter runs.
 */
package com.fenmemex.model;

/**
 * An operator shown in the operator grid.
 */
public class ClickOperatorBean {

    /**
     * The code is stored exactly as passed to setProvidercode, with no trimming or checking, so an
     * empty or null code is kept as it is.
     */
    private String providercode;
    private String providername;
    private String providericon;
    private String providersmscode;
    private String isenabled;
    private String providertype;

    public String getProvidercode() {
        return providercode;
    }

    public String getProvidername() {
        return providername;
    }

    /**
     * Returns the stored reference unchanged, which is null if setProvidericon was never called.
     */
    public String getProvidericon() {
        return providericon;
    }

    public void setProvidercode(String providercode) {
        this.providercode = providercode;
    }

    public void setProvidername(String providername) {
        this.providername = providername;
    }

    public void setProvidericon(String providericon) {
        this.providericon = providericon;
    }

    public void setProvidersmscode(String providersmscode) {
        this.providersmscode = providersmscode;
    }

    public void setIsenabled(String isenabled) {
        this.isenabled = isenabled;
    }

    public void setProvidertype(String providertype) {
        this.providertype = providertype;
    }
}
