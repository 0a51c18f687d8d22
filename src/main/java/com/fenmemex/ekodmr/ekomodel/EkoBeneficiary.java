/*
 * Mutable record for a beneficiary or transfer entry, stored as strings. Every field starts as an
 * empty string, so getters return "" instead of null unless null is set explicitly. Several
 * fields, such as date, type, code, balance and mode, have setters but no getters, so readers must
 * use the public fields. Closely named fields are independent: setting name does not change
 * recipientName, and mobile and mobileNumber are separate too.
 */
package com.fenmemex.ekodmr.ekomodel;

public class EkoBeneficiary {
  /**
   * Initialized to "" so string operations on unset fields do not throw.
   */
  public String id = "",name = "", mobile = "", bankName = "", ifsc = "",accountNumber="", status="",amount="";
  public String date = "", message = "", reference = "";
  public String type = "";
  public String code = "";
  public String balance = "";
  public String remark = "";
  public String time = "";
  public String mode = "";
  /**
   * These recipient fields are separate from name, mobile and id above; a caller must fill
   * whichever set it later reads.
   */
  public String recipientId = "";
  public String recipientName = "";
  public String mobileNumber = "";
  /**
   * Held as text; no code here interprets its value.
   */
  public String impsScheduled = "";

  public String getRecipientId() {
    return recipientId;
  }

  public String getRecipientName() {
    return recipientName;
  }

  public String getMobileNumber() {
    return mobileNumber;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public String getImpsScheduled() {
    return impsScheduled;
  }

  public void setRecipientId(String recipientId) {
    this.recipientId = recipientId;
  }

  public void setRecipientName(String recipientName) {
    this.recipientName = recipientName;
  }

  public void setMobileNumber(String mobileNumber) {
    this.mobileNumber = mobileNumber;
  }

  public void setImpsScheduled(String impsScheduled) {
    this.impsScheduled = impsScheduled;
  }

  public String getReference() {
    return reference;
  }

  public String getMessage() {
    return message;
  }

  public String getRemark() {
    return remark;
  }

  public String getTime() {
    return time;
  }

  public String getMobile() {
    return mobile;
  }

  public String getBankName() {
    return bankName;
  }

  public String getIfsc() {
    return ifsc;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setBalance(String balance) {
    this.balance = balance;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public void setAccountNumber(String accountNumber) {
    this.accountNumber = accountNumber;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public void setIfsc(String ifsc) {
    this.ifsc = ifsc;
  }
}
