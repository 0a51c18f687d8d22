/*
 * Holds one bank entry mapped from JSON by Gson, each field tied to a snake_case key through
 * @SerializedName. Every field is marked @Expose, so each survives a Gson built with
 * excludeFieldsWithoutExposeAnnotation. Only id, bankName, branchIfsc, ifscRequired and
 * verificationAvailable have getters; the rest are reached through the public fields.
 */
package com.fenmemex.ipaydmr.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bank {


    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("bank_name")
    public String bankName;
    @Expose
    @SerializedName("bank_sort_name")
    public String bankSortName;
    @Expose
    @SerializedName("branch_ifsc")
    public String branchIfsc;
    @Expose
    @SerializedName("ifsc_alias")
    public String ifscAlias;
    @Expose
    @SerializedName("bank_iin")
    public String bankIin;
    /**
     * Kept as raw text: the value the server sends is stored unchanged and is not interpreted
     * here.
     */
    @Expose
    @SerializedName("is_down")
    public String isDown;
    @Expose
    @SerializedName("ifscrequired")
    public String ifscRequired;

    /**
     * impsEnabled, neftEnabled and aepsEnabled have setters but no getters, so other code reads
     * them only through the public fields.
     */
    @Expose
    @SerializedName("imps_enabled")
    public String impsEnabled;
    @Expose
    @SerializedName("neft_enabled")
    public String neftEnabled;
    @Expose
    @SerializedName("aeps_enabled")
    public String aepsEnabled;

    @Expose
    @SerializedName("isverificationavailable")
    public String verificationAvailable;

    public String getBankName() {
        return bankName;
    }

    public String getBranchIfsc() {
        return branchIfsc;
    }

    public void setImpsEnabled(String impsEnabled) {
        this.impsEnabled = impsEnabled;
    }

    public void setAepsEnabled(String aepsEnabled) {
        this.aepsEnabled = aepsEnabled;
    }

    public void setNeftEnabled(String neftEnabled) {
        this.neftEnabled = neftEnabled;
    }

    public String getId() {
        return id;
    }

    public String getIfscRequired() {
        return ifscRequired;
    }

    public String getVerificationAvailable() {
        return verificationAvailable;
    }

    public void setVerificationAvailable(String verificationAvailable) {
        this.verificationAvailable = verificationAvailable;
    }

    public void setIsDown(String isDown) {
        this.isDown = isDown;
    }

    public void setIfscRequired(String ifscRequired) {
        this.ifscRequired = ifscRequired;
    }

    public void setIfscAlias(String ifscAlias) {
        this.ifscAlias = ifscAlias;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBankSortName(String bankSortName) {
        this.bankSortName = bankSortName;
    }

    public void setBranchIfsc(String branchIfsc) {
        this.branchIfsc = branchIfsc;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankIin(String bankIin) {
        this.bankIin = bankIin;
    }
}
