/*
 * Holds one transaction status record mapped from JSON by Gson, each private field tied to a
 * lowercase key through @SerializedName and marked @Expose. All 18 fields have setters, so a
 * record can also be built by hand, while 13 have getters for reading it back. Every value is
 * stored as the raw string with no parsing or checking, and that includes amounts and timestamps.
 */
package com.fenmemex.ipaydmr.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionStatus {


    @Expose
    @SerializedName("uniquetxnid")
    private String uniqueTxnId;
    @Expose
    @SerializedName("groupid")
    private String groupId;
    @Expose
    @SerializedName("dmttxnid")
    private String dmtTxnId;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("opcode")
    private String opCode;
    @Expose
    @SerializedName("bene_name")
    private String beneName;
    @Expose
    @SerializedName("cust_id")
    private String custId;
    @Expose
    @SerializedName("type")
    private String type;
    /**
     * Written and kept, but no getter reads it, and the same is true of groupid, source, opcode
     * and bene_name.
     */
    @Expose
    @SerializedName("ipay_id")
    private String ipayId;
    @Expose
    @SerializedName("tranid")
    private String tranId;
    /**
     * Stored as received text and never parsed into a date here, so sorting or formatting happens
     * in the caller.
     */
    @Expose
    @SerializedName("timestamp")
    private String timestamp;
    /**
     * Text, not a number: "100.00" stays "100.00", and sums or comparisons need the caller to
     * convert it.
     */
    @Expose
    @SerializedName("amount")
    private String amount;
    /**
     * No normalization is applied, so code comparing the status must match the server's spelling
     * and case exactly.
     */
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("optxn")
    private String opTxn;
    @Expose
    @SerializedName("bank")
    private String bank;
    @Expose
    @SerializedName("ifsc")
    private String ifsc;
    @Expose
    @SerializedName("acno")
    private String acno;
    /**
     * allowrefund is also a string, and nothing here turns it into a boolean.
     */
    @Expose
    @SerializedName("allowrefund")
    private String allowRefund;


    public void setUniqueTxnId(String uniqueTxnId) {
        this.uniqueTxnId = uniqueTxnId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setDmtTxnId(String dmtTxnId) {
        this.dmtTxnId = dmtTxnId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    public void setBeneName(String beneName) {
        this.beneName = beneName;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIpayId(String ipayId) {
        this.ipayId = ipayId;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOpTxn(String opTxn) {
        this.opTxn = opTxn;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setAcno(String acno) {
        this.acno = acno;
    }

    public void setAllowRefund(String allowRefund) {
        this.allowRefund = allowRefund;
    }

    public String getUniqueTxnId() {
        return uniqueTxnId;
    }

    public String getDmtTxnId() {
        return dmtTxnId;
    }

    public String getCustId() {
        return custId;
    }

    public String getType() {
        return type;
    }

    public String getTranId() {
        return tranId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getOpTxn() {
        return opTxn;
    }

    public String getBank() {
        return bank;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getAcno() {
        return acno;
    }

    public String getAllowRefund() {
        return allowRefund;
    }
}
