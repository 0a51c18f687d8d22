/*
 * Holds the outcome of a transaction (card number, bank reference, type, ids, response code and
 * message, mode, net amount, error message, success and verification flags, and extra info) and
 * parcels it for Android components. It extends BaseOption, but writeToParcel and the Parcel
 * constructor handle only the twelve fields declared here and make no call into the superclass.
 * Both methods keep the same field order, which the positional Parcel format requires.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class contains the information for transaction: executed successfully or transaction failed.
 */
public class TransactionResponse extends BaseOption implements Parcelable {

    public String cardNumber;
    public String bankReference;
    public String transactionType;
    public String payuId;
    public String responseCode;
    public String responseMessage;
    public String mode;

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Gets bank reference.
     *
     * @return the bank reference
     */
    public String getBankReference() {
        return bankReference;
    }

    /**
     * Gets card number.
     *
     * @return the card number
     */
    public String getCardNumber() {
        return cardNumber;
    }

    public String getNetAmount() {
        return netAmount;
    }

    /**
     * netAmount is kept as text rather than a number and is parcelled as a string.
     */
    public String netAmount;
    public String errorMessage;
    public boolean successful;
    /**
     * verified has no setter or getter here; it is set through the public field and still goes
     * into the parcel.
     */
    public boolean verified;
    public String extraInfo;

    /**
     * Gets mode.
     *
     * @return the mode
     */
    public String getMode() {
        return mode;
    }

    /**
     * Is successful boolean.
     *
     * @return the boolean
     */
    public boolean isSuccessful() {
        return successful;
    }

    public void setErrorMessage(String toSet) {
        errorMessage = toSet;
    }

    public void setBankReference(String toSet) {
        bankReference = toSet;
    }

    public void setCardNumber(String toSet) {
        cardNumber = toSet;
    }

    public void setNetAmount(String toSet) {
        netAmount = toSet;
    }

    public void setMode(String toSet) {
        mode = toSet;
    }

    public void setExtraInfo(String toSet) {
        extraInfo = toSet;
    }

    /**
     * Sets successful.
     *
     * @param successful the successful
     */
    public void setSuccessful(Boolean successful) {
        // The Boolean argument is unboxed into the primitive field, so a null argument throws a
        // NullPointerException.
        this.successful = successful;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nine strings are written first, then the two flags as bytes (1 for true, 0 for false), then
     * extraInfo; the constructor has to read them in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeString(bankReference);
        dest.writeString(transactionType);
        dest.writeString(payuId);
        dest.writeString(responseCode);
        dest.writeString(responseMessage);
        dest.writeString(mode);
        dest.writeString(netAmount);
        dest.writeString(errorMessage);
        dest.writeByte((byte) (successful ? 1 : 0));
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeString(extraInfo);
    }

    public TransactionResponse(Parcel in) {
        cardNumber = in.readString();
        bankReference = in.readString();
        transactionType = in.readString();
        payuId = in.readString();
        responseCode = in.readString();
        responseMessage = in.readString();
        mode = in.readString();
        netAmount = in.readString();
        errorMessage = in.readString();
        // Any non-zero byte reads back as true.
        successful = in.readByte() != 0;
        verified = in.readByte() != 0;
        extraInfo = in.readString();
    }

    public TransactionResponse() {

    }

    /**
     * This creates the object TransactionResponse to be sent to the fragments/activities
     */
    public static final Creator<TransactionResponse> CREATOR = new Creator<TransactionResponse>() {
        // Rebuilds the response through the Parcel constructor; newArray only allocates an empty
        // array of the requested size.
        @Override
        public TransactionResponse createFromParcel(Parcel in) {
            return new TransactionResponse(in);
        }

        @Override
        public TransactionResponse[] newArray(int size) {
            return new TransactionResponse[size];
        }
    };
}
