/*
 * Carries one withdrawal row as plain strings, amount and timestamp included, so every consumer
 * compares and shows values as text. The fetcher fills it field by field through the setters from
 * a JSON reply, and the adapter reads it through the getters to filter and render rows. The Gson
 * annotations tie each field to the same JSON key the fetcher reads.
 */
package com.fenmemex.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WithdrawRecord {

    /**
     * Holds a bank account number for IMPS rows and a UPI ID for UPI rows. The adapter masks all
     * but the last four characters only in the IMPS case.
     */
    @Expose
    @SerializedName("acno")
    private String accountNumber;
    @Expose
    @SerializedName("ifsc")
    private String ifsc;

    @Expose
    @SerializedName("bank")
    private String bankName;

    @Expose
    @SerializedName("optxn")
    private String optxnId;

    /**
     * The adapter matches this exactly, case included, against SUCCESS, PENDING and FAILED. Any
     * other value, such as lower-case success, gets the neutral layout.
     */
    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("amount")
    private String amount;

    @Expose
    @SerializedName("timestamp")
    private String timestamp;

    /**
     * Appended to the invoice URL when the PDF or print icon of a row is tapped.
     */
    @Expose
    @SerializedName("tranid")
    private String tranId;

    @Expose
    @SerializedName("ipay_id")
    private String ipayId;

    /**
     * Only the values IMPS and UPI produce a summary line in the adapter.
     */
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("deduction")
    private String deduction;

    @Expose
    @SerializedName("cust_id")
    private String custId;

    @Expose
    @SerializedName("bene_name")
    private String beneName;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBeneName() {
        return beneName;
    }

    public String getIfsc() {
        return ifsc;
    }


    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTranId() {
        return tranId;
    }

    public String getType() {
        return type;
    }


    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBeneName(String beneName) {
        this.beneName = beneName;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setIpayId(String ipayId) {
        this.ipayId = ipayId;
    }

    public void setOptxnId(String optxnId) {
        this.optxnId = optxnId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public void setType(String type) {
        this.type = type;
    }


}
