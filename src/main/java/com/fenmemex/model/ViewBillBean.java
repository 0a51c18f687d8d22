package com.fenmemex.model;

/**
 * A bill fetched for a biller and customer.
 */
public class ViewBillBean {

    private String customername;
    private String billnumber;
    private String billdate;
    private String billperiod;
    private String dueDate;
    private String billAmount;
    private String maxBillAmount;
    private String acceptPartPay;
    private String statusMessage;
    private String acceptPayment;

    public String getCustomername() {
        return customername;
    }

    public String getBillnumber() {
        return billnumber;
    }

    public String getBilldate() {
        return billdate;
    }

    public String getBillperiod() {
        return billperiod;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public String getMaxBillAmount() {
        return maxBillAmount;
    }

    public String getAcceptPartPay() {
        return acceptPartPay;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public void setBillnumber(String billnumber) {
        this.billnumber = billnumber;
    }

    public void setBilldate(String billdate) {
        this.billdate = billdate;
    }

    public void setBillperiod(String billperiod) {
        this.billperiod = billperiod;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public void setMaxBillAmount(String maxBillAmount) {
        this.maxBillAmount = maxBillAmount;
    }

    public void setAcceptPartPay(String acceptPartPay) {
        this.acceptPartPay = acceptPartPay;
    }

    public void setAcceptPayment(String acceptPayment) {
        this.acceptPayment = acceptPayment;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
