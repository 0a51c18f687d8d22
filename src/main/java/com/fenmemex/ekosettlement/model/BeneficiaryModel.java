package com.fenmemex.ekosettlement.model;

/**
 * One Eko settlement account, as SettlementRequest reads it from the account list and the
 * settlement adapter shows it; beneId is the account's id that a settlement is sent to.
 */
public class BeneficiaryModel {
  /**
   * Fields start as empty strings, so an account whose setter was never called reads "" instead of
   * null.
   */
  public String beneId = "", accountNumber = "", bank = "", ifsc = "";

  public String getBeneId() {
    return beneId;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public String getBank() {
    return bank;
  }

  public String getIfsc() {
    return ifsc;
  }

  /**
   * Stored as given; nothing here checks that the id is non-empty.
   */
  public void setBeneId(String beneId) {
    this.beneId = beneId;
  }

  public void setAccountNumber(String accountNumber) {
    this.accountNumber = accountNumber;
  }

  public void setBank(String bank) {
    this.bank = bank;
  }

  public void setIfsc(String ifsc) {
    this.ifsc = ifsc;
  }
}
