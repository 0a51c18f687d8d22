/*
 * Holds one of the transactions in the home screen's last-ten list, as twelve String fields filled
 * through setters. mn, providername, amt, status and timestamp are read through getters. Each
 * field is null until its setter runs, and no setter checks or converts its input.
 */
package com.fenmemex.model;

/**
 * One of the last ten transactions shown on the home screen.
 */
public class LastTenBean {

    private String mn;
    private String providername;
    private String amt;
    /**
     * status is plain text with no allowed values enforced here, so callers compare it against the
     * strings they expect.
     */
    private String status;
    private String timestamp;
    /**
     * reqid, tranid and optranid are three separate identifiers, each set on its own.
     */
    private String reqid;
    private String tranid;
    private String optranid;
    private String deduction;
    private String balance;
    /**
     * Both refund fields are Strings rather than booleans, so they are tested as text.
     */
    private String isrefundrequest;
    private String isrefundprocessed;

    public String getMn() {
        return mn;
    }

    public String getProvidername() {
        return providername;
    }

    public String getAmt() {
        return amt;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the stored timestamp text. Any formatting or parsing for display happens in the
     * caller.
     */
    public String getTimestamp() {
        return timestamp;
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

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setIsrefundrequest(String isrefundrequest) {
        this.isrefundrequest = isrefundrequest;
    }

    public void setIsrefundprocessed(String isrefundprocessed) {
        this.isrefundprocessed = isrefundprocessed;
    }
}
