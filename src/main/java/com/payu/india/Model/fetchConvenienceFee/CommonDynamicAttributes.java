/*
 * Immutable pair of mode and value strings; ConvenienceFeeRequest reads only the mode, through
 * getMode.
 */
package com.payu.india.Model.fetchConvenienceFee;

public class CommonDynamicAttributes {
    public final String mode;
    public final String value;

    public CommonDynamicAttributes(String mode, String value) {
        this.mode = mode;
        this.value = value;
    }

    public String getMode() {
        return mode;
    }
}
