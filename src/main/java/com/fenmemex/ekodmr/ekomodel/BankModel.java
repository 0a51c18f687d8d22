/*
 * Carries one bank entry as six text fields. Name, code and id have getters and setters, while the
 * NEFT, IMPS and account-verification flags have only setters and are read through their public
 * fields.
 */
package com.fenmemex.ekodmr.ekomodel;

/**
 * One bank of the Eko bank list (EkoBankListManager, ekosettlement BankListRequest), kept as the
 * server sends it: the availability flags are "1" or "0".
 */
public class BankModel {
  /**
   * Each field starts as an empty string, so an unset field reads as empty rather than null unless
   * a setter is given null.
   */
  public String bankName = "", bankCode = "", bankId = "", neftAvailability = "", impsAvailability = "";
  public String accountVerificationAvailable = "";

  public String getBankName() {
    return bankName;
  }

  public String getBankCode() {
    return bankCode;
  }

  public String getBankId() {
    return bankId;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public void setBankCode(String bankCode) {
    this.bankCode = bankCode;
  }

  public void setBankId(String bankId) {
    this.bankId = bankId;
  }

  public void setNeftAvailability(String neftAvailability) {
    this.neftAvailability = neftAvailability;
  }

  public void setImpsAvailability(String impsAvailability) {
    this.impsAvailability = impsAvailability;
  }

  public void setAccountVerificationAvailable(String accountVerificationAvailable) {
    this.accountVerificationAvailable = accountVerificationAvailable;
  }
}
