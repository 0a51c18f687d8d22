/*
 * Mutable holder for one account or transfer record, kept as plain strings with getters and
 * setters. Every field is public, so callers can also read or write it directly. No field has an
 * initial value, so each one is null until it is set.
 */
package com.fenmemex.ekodmr.ekomodel;

public class EkoAccountModel {
  /**
   * Amounts and numbers stay as text; nothing here parses or checks them.
   */
  public String id, name, mobile, bankName, ifsc, accountNumber, status, amount;
  /**
   * A transfer's operator transaction id, its time and its transaction id (the one a refund
   * names).
   */
  public String txnId, timestamp, tid;
  public EkoAccountModel() {

  }
  public String getId() {
    return id;
  }

  public String getIfsc() {
    return ifsc;
  }

  public String getMobile() {
    return mobile;
  }

  public String getName() {
    return name;
  }
  public String getBankName() {
    return bankName;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public String getStatus() {
    return status;
  }

  public String getAmount() {
    return amount;
  }
  public void setId(String id) {
    this.id = id;
  }

  public void setIfsc(String ifsc) {
    this.ifsc = ifsc;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public void setAccountNumber(String accountNumber) {
    this.accountNumber = accountNumber;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public String getTxnId() {
    return txnId;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public String getTid() {
    return tid;
  }

  public void setTxnId(String txnId) {
    this.txnId = txnId;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public void setTid(String tid) {
    this.tid = tid;
  }
}
