/*
 * Holds one bank account entry as ten text fields, each with a getter and a setter. Nothing is
 * derived, validated or converted, so readers get back exactly what the code that fills it passed
 * in.
 */
package com.fenmemex.model;

/**
 * A company bank account that payment requests can be made to.
 */
public class BankBean {

    /**
     * Every field stays null until its setter runs, so a getter returns null for any value that
     * was never filled in.
     */
    private String id;
    private String bankname;
    private String accountname;
    private String accountnumber;
    private String branchname;
    private String ifsc;
    private String wallettype;
    private String ismain;
    private String isdmr;
    private String allowpaymentrequest;

    public String getId() {
        return id;
    }

    public String getBankname() {
        return bankname;
    }

    public String getAccountname() {
        return accountname;
    }

    public String getAccountnumber() {
        return accountnumber;
    }

    public String getBranchname() {
        return branchname;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getWallettype() {
        return wallettype;
    }

    public String getIsmain() {
        return ismain;
    }

    public String getIsdmr() {
        return isdmr;
    }

    public String getAllowpaymentrequest() {
        return allowpaymentrequest;
    }

    /**
     * Setters store what they are given with no check; null or empty values are kept as they are.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public void setAccountnumber(String accountnumber) {
        this.accountnumber = accountnumber;
    }

    public void setBranchname(String branchname) {
        this.branchname = branchname;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setWallettype(String wallettype) {
        this.wallettype = wallettype;
    }

    public void setIsmain(String ismain) {
        this.ismain = ismain;
    }

    public void setIsdmr(String isdmr) {
        this.isdmr = isdmr;
    }

    public void setAllowpaymentrequest(String allowpaymentrequest) {
        this.allowpaymentrequest = allowpaymentrequest;
    }
}
