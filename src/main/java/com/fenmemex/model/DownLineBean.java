/*
 * Records one transaction made by a downline user in twelve String fields, filled through setters
 * and read through getters. amt and amountcharged are kept side by side as text, so comparing them
 * means parsing both. Each setter stores its argument unchanged, null included.
 */
package com.fenmemex.model;

/**
 * A transaction made by a downline user.
 */
public class DownLineBean {

    /**
     * uname and username are two separate fields with separate setters, and setting one leaves the
     * other as it was.
     */
    private String uname;
    private String reqid;
    private String tranid;
    private String optranid;
    private String mn;
    private String providername;
    /**
     * providertype is stored apart from providername, and nothing here checks that the two belong
     * together.
     */
    private String providertype;
    private String amt;
    private String amountcharged;
    private String status;
    private String timestamp;
    private String username;

    public String getUname() {
        return uname;
    }

    public String getReqid() {
        return reqid;
    }

    public String getTranid() {
        return tranid;
    }

    public String getOptranid() {
        return optranid;
    }

    public String getMn() {
        return mn;
    }

    public String getProvidername() {
        return providername;
    }

    public String getProvidertype() {
        return providertype;
    }

    public String getAmt() {
        return amt;
    }

    public String getAmountcharged() {
        return amountcharged;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the timestamp string as received. No parsing or time zone handling happens in this
     * class.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public void setTranid(String tranid) {
        this.tranid = tranid;
    }

    public void setOptranid(String optranid) {
        this.optranid = optranid;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setProvidername(String providername) {
        this.providername = providername;
    }

    public void setProvidertype(String providertype) {
        this.providertype = providertype;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setAmountcharged(String amountcharged) {
        this.amountcharged = amountcharged;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
