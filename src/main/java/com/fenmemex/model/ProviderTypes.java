package com.fenmemex.model;

/**
 * A provider type (service category) of the settings, and whether it pays from the main wallet.
 */
public class ProviderTypes {

    /**
     * There is no constructor or setter, so only reflection can fill these fields. usemainwallet
     * is a string flag that reads null when absent.
     */
    private String providertype;
    private String usemainwallet;

    public String getProvidertype() {
        return providertype;
    }

    public String getUsemainwallet() {
        return usemainwallet;
    }
}
