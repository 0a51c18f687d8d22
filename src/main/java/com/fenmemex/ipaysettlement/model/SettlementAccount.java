package com.fenmemex.ipaysettlement.model;

/**
 * One bank account that the wallet balance can be settled to, as the settlement list reply gives
 * it: its id, account number, bank and IFSC.
 */
public class SettlementAccount {

    /**
     * Unlike the Eko models, these fields start as null until their setters run, so code that
     * shows them must allow for null.
     */
    private String id;
    private String accountNumber;
    private String bankName;
    private String ifsc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }
}
