/*
 * Mutable record of one transaction, stored as strings that are null until set. Reference, date
 * and status have setters but no getters, so they are read through the public fields.
 */
package com.fenmemex.ekodmr.ekomodel;

public class EkoTransaction {
  /**
   * Amount stays a string; nothing here parses or formats it.
   */
  public String name, mobile, amount,reference, code, date, status;
  public EkoTransaction() {

  }

  public String getName() {
    return name;
  }

  public String getCode() {
    return code;
  }

  public String getMobile() {
    return mobile;
  }

  public String getAmount() {
    return amount;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }
}
