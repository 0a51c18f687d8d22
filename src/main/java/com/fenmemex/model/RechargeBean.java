package com.fenmemex.model;

/**
 * The result of a recharge or payment request as the request classes report it to their listeners.
 */
public class RechargeBean {

    /**
     * All values are strings that read null until set. A listener must expect a null status,
     * remark or balance when a result did not carry them.
     */
    private String status;
    private String remark;
    /**
     * balance is kept as text and is not parsed, so a non-numeric value passes through unchanged.
     */
    private String balance;
    private String field1;
    private String ec;
    private String mn;
    private String reqid;
    private String apirefid;
    private String commission;
    private String wallettype;

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getBalance() {
        return balance;
    }

    public String getField1() {
        return field1;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public void setApirefid(String apirefid) {
        this.apirefid = apirefid;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setWallettype(String wallettype) {
        this.wallettype = wallettype;
    }
}
