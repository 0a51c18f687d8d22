/*
 * Holds one line of the fund received statement in nine String fields, filled through setters and
 * read through getters. CREDIT and DEBIT are separate fields, and balance is stored beside them
 * rather than computed from them, so this class never checks that the three agree. Every value
 * stays text, null until set.
 */
package com.fenmemex.model;

/**
 * A line of the fund received statement.
 */
public class FundReceivedBean {

    private String tranid;
    private String paymentby;
    /**
     * paymentMode is written in camel case, unlike the lower-case paymentinfo, and its accessors
     * follow that spelling: getPaymentMode and setPaymentMode.
     */
    private String paymentMode;
    private String paymentinfo;
    /**
     * The upper-case names CREDIT and DEBIT carry into getCREDIT, setCREDIT, getDEBIT and
     * setDEBIT. Callers depend on exactly these accessor names.
     */
    private String CREDIT;
    private String DEBIT;
    private String balance;
    private String timestamp;
    private String userId;

    public String getTranid() {
        return tranid;
    }

    public String getPaymentby() {
        return paymentby;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getPaymentinfo() {
        return paymentinfo;
    }

    public String getCREDIT() {
        return CREDIT;
    }

    public String getDEBIT() {
        return DEBIT;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * Returns the stored text, so putting statement lines in time order means parsing this value
     * in the caller.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTranid(String tranid) {
        this.tranid = tranid;
    }

    public void setPaymentby(String paymentby) {
        this.paymentby = paymentby;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentinfo(String paymentinfo) {
        this.paymentinfo = paymentinfo;
    }

    public void setCREDIT(String CREDIT) {
        this.CREDIT = CREDIT;
    }

    public void setDEBIT(String DEBIT) {
        this.DEBIT = DEBIT;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
