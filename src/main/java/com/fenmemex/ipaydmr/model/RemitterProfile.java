/*
 * Receives a remitter profile reply from Gson, mapping PascalCase JSON keys such as "ResponseCode"
 * and "AvailLimit" onto private fields. The class has no methods, so only reflection-based code
 * such as Gson can read or write these values.
 */
package com.fenmemex.ipaydmr.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemitterProfile {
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
    @SerializedName("QueryRefNo")
    private String queryRefNo;
    @Expose
    @SerializedName("ProductCode")
    private String productCode;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("FirstName")
    private String firstName;
    /**
     * Typed Object rather than String, so Gson stores whatever JSON arrives: a String, a Double, a
     * map, a list or null. The same holds for MotherMaidenName.
     */
    @Expose
    @SerializedName("MiddleName")
    private Object middleName;
    @Expose
    @SerializedName("LastName")
    private String lastName;
    @Expose
    @SerializedName("Gender")
    private String gender;
    @Expose
    @SerializedName("Mobile")
    private String mobile;
    @Expose
    @SerializedName("Email")
    private String email;
    @Expose
    @SerializedName("Address1")
    private String address1;
    @Expose
    @SerializedName("Address2")
    private String address2;
    @Expose
    @SerializedName("MotherMaidenName")
    private Object motherMaidenName;
    @Expose
    @SerializedName("City")
    private String city;
    @Expose
    @SerializedName("State")
    private String state;
    @Expose
    @SerializedName("PinCode")
    private String pinCode;
    @Expose
    @SerializedName("DateOfBirth")
    private String dateOfBirth;
    @Expose
    @SerializedName("TransactionStatus")
    private String transactionStatus;
    /**
     * Kept as text exactly as received, so any numeric use needs a parse by the reader.
     */
    @Expose
    @SerializedName("AvailLimit")
    private String availLimit;

}
