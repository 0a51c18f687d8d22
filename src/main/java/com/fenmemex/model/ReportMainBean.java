package com.fenmemex.model;

/**
 * The balance report of the main wallet.
 */
public class ReportMainBean {

    private String user;
    private String openingbal;
    private String addbalance;
    private String addoldrefund;
    private String baltransfer;
    private String totalrecharge;
    private String commission;
    private String surcharge;
    private String closingbalance;
    private String rolename;
    private String expectedclosing;
    private String diff;

    public String getUser() {
        return user;
    }

    public String getOpeningbal() {
        return openingbal;
    }

    public String getAddbalance() {
        return addbalance;
    }

    public String getAddoldrefund() {
        return addoldrefund;
    }

    public String getBaltransfer() {
        return baltransfer;
    }

    public String getTotalrecharge() {
        return totalrecharge;
    }

    public String getCommission() {
        return commission;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public String getClosingbalance() {
        return closingbalance;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setOpeningbal(String openingbal) {
        this.openingbal = openingbal;
    }

    public void setAddbalance(String addbalance) {
        this.addbalance = addbalance;
    }

    public void setAddoldrefund(String addoldrefund) {
        this.addoldrefund = addoldrefund;
    }

    public void setBaltransfer(String baltransfer) {
        this.baltransfer = baltransfer;
    }

    public void setTotalrecharge(String totalrecharge) {
        this.totalrecharge = totalrecharge;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }

    public void setClosingbalance(String closingbalance) {
        this.closingbalance = closingbalance;
    }

    public void setExpectedclosing(String expectedclosing) {
        this.expectedclosing = expectedclosing;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }
}
