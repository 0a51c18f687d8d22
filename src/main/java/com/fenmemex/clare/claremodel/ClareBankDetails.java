/*
 * Holds one account's bank and UPI details as mutable fields for Gson to serialize. Every field is
 * marked @Expose, so all of them are kept when Gson is built to skip unannotated fields.
 */
package com.fenmemex.clare.claremodel;

import com.google.gson.annotations.Expose;

public class ClareBankDetails {

    /**
     * Every field starts as null, so a value never set reads back as null and, under Gson's
     * default settings, is left out of the JSON.
     */
    @Expose
    private String bankName=null;
    @Expose
    private String accountNumber=null;
    @Expose
    private String ifsc=null;
    @Expose
    private String branch=null;
    @Expose
    private String holderName=null;
    @Expose
    private String accountType=null;
    @Expose
    private String upiId=null;
    @Expose
    private String mobile=null;

    public String getBankName() {
        return bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBranch() {
        return branch;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getUpiId() {
        return upiId;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHolderName() {
        return holderName;
    }

    /**
     * Setters store the value exactly as given, with no trimming, format check or null check on
     * account number, IFSC or UPI ID.
     */
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }
}
