package com.fenmemex.model;

/**
 * A payment request made to the user by a downline user.
 */
public class RequestsListBean {

    private String prid;
    private String username;
    private String name;
    private String type;
    private String amt;
    private String bank;
    private String accountnumber;
    private String paymentmode;
    private String paymentmodeid;
    private String slip;
    private String timestamp;
    private String bankid;

    public String getPrid() {
        return prid;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAmt() {
        return amt;
    }

    public String getBank() {
        return bank;
    }

    public String getAccountnumber() {
        return accountnumber;
    }

    public String getPaymentmode() {
        return paymentmode;
    }

    public String getPaymentmodeid() {
        return paymentmodeid;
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

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBankid(String bankid) {
        this.bankid = bankid;
    }

    public void setAccountnumber(String accountnumber) {
        this.accountnumber = accountnumber;
    }

    public void setPaymentmode(String paymentmode) {
        this.paymentmode = paymentmode;
    }

    public void setPaymentmodeid(String paymentmodeid) {
        this.paymentmodeid = paymentmodeid;
    }

    public void setSlip(String slip) {
        this.slip = slip;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
