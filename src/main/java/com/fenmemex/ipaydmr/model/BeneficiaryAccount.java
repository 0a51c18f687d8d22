/*
 * Holds one beneficiary account, filled from JSON by Gson through the @SerializedName keys and
 * turned back into JSON text by toString. The fields are private, so values enter only through
 * Gson or the setters. They leave only through the getters or toString. toString writes the same
 * keys Gson reads, so its output can be parsed back into this class.
 */
package com.fenmemex.ipaydmr.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BeneficiaryAccount {


    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("account")
    private String account;
    @Expose
    @SerializedName("bank")
    private String bank;
    @Expose
    @SerializedName("ifsc")
    private String ifsc;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("imps")
    private String imps;
    @Expose
    @SerializedName("last_success_date")
    private String lastSuccessDate;
    @Expose
    @SerializedName("last_success_name")
    private String lastSuccessName;
    @Expose
    @SerializedName("last_success_imps")
    private String lastSuccessImps;
    /**
     * remitterid, verified and allowrefund have neither a setter nor a getter, so only Gson fills
     * them and only toString shows them.
     */
    @Expose
    @SerializedName("remitterid")
    private String remitterId;
    @Expose
    @SerializedName("verified")
    private String verified;
    @Expose
    @SerializedName("allowrefund")
    private String allowRefund;
    /**
     * Left out of toString, so a round trip through that text loses it.
     */
    @Expose
    @SerializedName("response")
    private String response;

    public String getAccount() {
        return account;
    }

    public String getBank() {
        return bank;
    }

    public String getId() {
        return id;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getName() {
        return name;
    }

    public String getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setImps(String imps) {
        this.imps = imps;
    }

    public void setLastSuccessDate(String lastSuccessDate) {
        this.lastSuccessDate = lastSuccessDate;
    }

    public void setLastSuccessImps(String lastSuccessImps) {
        this.lastSuccessImps = lastSuccessImps;
    }

    public void setLastSuccessName(String lastSuccessName) {
        this.lastSuccessName = lastSuccessName;
    }

    /**
     * mobile, imps and the last_success fields can be set but have no getter; they leave the
     * object only through toString.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * Builds a fresh JsonObject on each call with 14 of the 15 fields, and an unset field is
     * written as JSON null; for example, {"id":"7","name":null,...}.
     */
    @Override    
    public String toString() {

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("id", this.id);
        jsonObject.addProperty("name", this.name);
        jsonObject.addProperty("mobile", this.mobile);
        jsonObject.addProperty("account", this.account);
        jsonObject.addProperty("bank", this.bank);
        jsonObject.addProperty("ifsc", this.ifsc);
        jsonObject.addProperty("status", this.status);
        jsonObject.addProperty("imps", this.imps);
        jsonObject.addProperty("last_success_date", this.lastSuccessDate);
        jsonObject.addProperty("last_success_name", this.lastSuccessName);
        jsonObject.addProperty("last_success_imps", this.lastSuccessImps);
        jsonObject.addProperty("remitterid", this.remitterId);
        jsonObject.addProperty("verified", this.verified);
        jsonObject.addProperty("allowrefund", this.allowRefund);

        // Any logging or string concatenation of this object produces this JSON text, with the
        // account and ifsc values included.
        return jsonObject.toString();
    }


}
