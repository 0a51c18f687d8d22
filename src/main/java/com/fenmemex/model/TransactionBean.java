package com.fenmemex.model;

/**
 * A transaction found by the transaction search.
 */
public class TransactionBean {

    private String reqid;
    private String tranid;
    private String optranid;
    private String mn;
    private String providername;
    private String amt;
    private String status;
    private String timestamp;
    private String isrefundrequest;
    private String isrefundprocessed;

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

    public String getAmt() {
        return amt;
    }

    public String getStatus() {
        return status;
    }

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
