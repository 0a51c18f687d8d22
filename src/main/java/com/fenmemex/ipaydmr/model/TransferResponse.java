/*
 * Receives a transfer reply from Gson, mapping six PascalCase JSON keys onto private fields; with
 * no methods, only reflection-based code such as Gson can read or write them.
 */
package com.fenmemex.ipaydmr.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransferResponse {
    @Expose
    @SerializedName("ResponseCode")
    private String responseCode;
    @Expose
    @SerializedName("ResponseMessage")
    private String responseMessage;
    @Expose
    @SerializedName("SessionID")
    private String sessionId;
    @Expose
    @SerializedName("TransactionRefNo")
    private String transactionRefNo;
    @Expose
    @SerializedName("BeneficiaryCode")
    private String beneficiaryCode;
    @Expose
    @SerializedName("AckNo")
    private String ackNo;

}
