package com.fenmemex.model;

/**
 * A downline user in the user list.
 */
public class UserListBean {

    private String userid;
    private String username;
    private String name;
    private String outletname;
    private String balance;
    private String dmrbalance;
    private String islockedout;
    private String balanced;
    private String dmrbalanced;
    private String islocked;
    private String createdby;

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getOutletname() {
        return outletname;
    }

    public String getBalance() {
        return balance;
    }

    public String getDmrbalance() {
        return dmrbalance;
    }

    public String getIslockedout() {
        return islockedout;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutletname(String outletname) {
        this.outletname = outletname;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBalanced(String balanced) {
        this.balanced = balanced;
    }

    public void setDmrbalance(String dmrbalance) {
        this.dmrbalance = dmrbalance;
    }

    public void setDmrbalanced(String dmrbalanced) {
        this.dmrbalanced = dmrbalanced;
    }

    public void setIslocked(String islocked) {
        this.islocked = islocked;
    }

    public void setIslockedout(String islockedout) {
        this.islockedout = islockedout;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }
}
