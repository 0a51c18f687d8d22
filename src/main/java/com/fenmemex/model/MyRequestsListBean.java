/*
 * Holds one payment request made by the user in eleven String fields, filled through setters. amt,
 * wallettype, status and timestamp are all text, so a caller parses or compares strings itself. A
 * new instance holds null in every field until its setter runs.
 */
package com.fenmemex.model;

/**
 * A payment request the user made.
 */
public class MyRequestsListBean {

    private String prid;
    private String amt;
    /**
     * paymentmode and paymentmodeid are two fields set separately, and nothing here keeps the name
     * and the id in step.
     */
    private String paymentmode;
    private String paymentinfo;
    private String wallettype;
    private String status;
    /**
     * declinereason is stored independently of status. This class neither clears nor requires it
     * based on status, so a caller decides when to show it.
     */
    private String declinereason;
    /**
     * slip holds whatever text setSlip received, or null if it was never set.
     */
    private String slip;
    /**
     * Returns the stored text, so ordering requests by time needs a parse in the caller.
     */
    private String timestamp;
    private String type;
    private String paymentmodeid;

    public String getPrid() {
        return prid;
    }

    public String getAmt() {
        return amt;
    }

    public String getPaymentmode() {
        return paymentmode;
    }

    public String getPaymentinfo() {
        return paymentinfo;
    }

    public String getWallettype() {
        return wallettype;
    }

    public String getStatus() {
        return status;
    }

    public String getDeclinereason() {
        return declinereason;
    }

    public String getSlip() {
        return slip;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setPaymentmode(String paymentmode) {
        this.paymentmode = paymentmode;
    }

    public void setPaymentmodeid(String paymentmodeid) {
        this.paymentmodeid = paymentmodeid;
    }

    public void setPaymentinfo(String paymentinfo) {
        this.paymentinfo = paymentinfo;
    }

    public void setWallettype(String wallettype) {
        this.wallettype = wallettype;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDeclinereason(String declinereason) {
        this.declinereason = declinereason;
    }

    public void setSlip(String slip) {
        this.slip = slip;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
