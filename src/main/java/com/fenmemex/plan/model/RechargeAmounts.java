/*
 * Holds an amount, plan name, validity and code as text, with the amount defaulting to "0" and the
 * rest to empty strings, so unset values read as zero or blank rather than null.
 */
package com.fenmemex.plan.model;

public class RechargeAmounts {

    /**
     * No getter exists for amount; callers read the public field.
     */
    public String amount = "0";
    public String planName = "";
    public String validity = "";
    /**
     * The circle's code, beside its title in planName.
     */
    public String code = "";

    public String getValidity() {
        return validity;
    }

    public String getPlanName() {
        return planName;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
