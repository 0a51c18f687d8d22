/*
 * Holds one transaction of the main wallet history in sixteen String fields, filled through
 * setters and read through getters. It has the same thirteen fields as DMRHistoryBean, plus
 * enablecomplaint, serviceproviderid and providertype. Every value, including amt, deduction,
 * comm, balance and timestamp, is kept as text, so callers parse before any arithmetic or date
 * handling. A fresh instance holds null in every field.
 */
package com.fenmemex.model;

/**
 * A transaction of the main wallet history.
 */
public class HistoryBean {

    private String tranid;
    private String optranid;
    private String mn;
    private String opname;
    private String amt;
    private String deduction;
    private String comm;
    private String balance;
    /**
     * status is free text, and no allowed values are enforced here.
     */
    private String status;
    private String summary;
    private String timestamp;
    /**
     * The refund fields are Strings rather than booleans, so they are tested by comparing text,
     * and null means never set.
     */
    private String isrefundprocessed;
    private String isrefundrequest;
    /**
     * enablecomplaint is a String flag, not a boolean, so a check on it compares text and has to
     * treat null as unset.
     */
    private String enablecomplaint;
    /**
     * serviceproviderid and providertype are stored as given, and nothing in this class links them
     * to opname.
     */
    private String serviceproviderid;
    private String providertype;

    public String getTranid() {
        return tranid;
    }

    public String getOptranid() {
        return optranid;
    }

    public String getMn() {
        return mn;
    }

    public String getOpname() {
        return opname;
    }

    public String getAmt() {
        return amt;
    }

    public String getDeduction() {
        return deduction;
    }

    public String getComm() {
        return comm;
    }

    public String getBalance() {
        return balance;
    }

    public String getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getIsrefundprocessed() {
        return isrefundprocessed;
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

    public void setOpname(String opname) {
        this.opname = opname;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    /**
     * Stores the string unchanged. As with the other setters, a null argument is accepted and
     * kept.
     */
    public void setComm(String comm) {
        this.comm = comm;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    public void setEnablecomplaint(String enablecomplaint) {
        this.enablecomplaint = enablecomplaint;
    }

    public void setServiceproviderid(String serviceproviderid) {
        this.serviceproviderid = serviceproviderid;
    }

    public void setProvidertype(String providertype) {
        this.providertype = providertype;
    }
}
