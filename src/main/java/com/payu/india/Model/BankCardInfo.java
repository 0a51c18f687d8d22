package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class stores the BankCardInfo object from the PaymentConfig class as reference to be sent to the activity/fragment.
 */

public class BankCardInfo implements Parcelable {

    public String issuerUrl;
    public String bankName;
    public String bankCode;
    public String cardNumber;

    /**
     * Gets card number.
     *
     * @return the card number
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Gets bank code.
     *
     * @return the bank code
     */
    public String getBankCode() {
        return bankCode;
    }

    /**
     * Sets card number.
     *
     * @param toSet the to set
     */
    public void setCardNumber(String toSet) {
        cardNumber = toSet;
    }

    /**
     * Sets bank code.
     *
     * @param toSet the to set
     */
    public void setBankCode(String toSet) {
        bankCode = toSet;
    }

    /**
     * Sets bank name.
     *
     * @param toSet the to set
     */
    public void setBankName(String toSet) {
        bankName = toSet;
    }

    /**
     * Writes the stored variables to be sent to the activity/fragment.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is bankCode, bankName, issuerUrl, cardNumber, and the reading
        // constructor follows it field for field.
        dest.writeString(bankCode);
        dest.writeString(bankName);
        dest.writeString(issuerUrl);
        dest.writeString(cardNumber);
    }

    /**
     * Reads the four strings in the same order they were written; issuerUrl has no setter and is
     * only filled here or directly.
     */
    public BankCardInfo(Parcel in) {
        bankCode = in.readString();
        bankName = in.readString();
        issuerUrl = in.readString();
        cardNumber = in.readString();
    }

    public BankCardInfo() {

    }

    /**
     * Creates BankCardInfo which is used to relay data to the fragments/activities.
     */
    public static final Creator<BankCardInfo> CREATOR = new Creator<BankCardInfo>() {
        @Override
        public BankCardInfo createFromParcel(Parcel in) {
            return new BankCardInfo(in);
        }

        @Override
        public BankCardInfo[] newArray(int size) {
            return new BankCardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
