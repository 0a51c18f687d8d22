/*
 * Extends TransactionResponse2 with a transaction id, reference, card token, amount, several flags
 * and bank details, and parcels them after whatever the superclass writes. Several overrides
 * redirect superclass accessors to fields of this class: the transaction id lives in txnId, the
 * product info in cardHolder and the bank details in bankDetails2. writeToParcel and the Parcel
 * constructor both begin with the superclass, then handle the same twelve fields in the same
 * order, which reading a Parcel back depends on.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentResponse extends TransactionResponse2 implements Parcelable {
    /**
     * Gets transaction id.
     *
     * @return the transaction id
     */
    @Override
    public String getTransactionId() {
        // Served from this class's txnId, which setTransactionId fills.
        return txnId;
    }

    public String getCardToken() {
        return cardToken;
    }

    public String txnId;
    public String txnReference;
    public String cardToken;
    public double amount;
    public String productInfo2;
    public boolean testMode;
    public boolean secure;
    public String cardHolder;

    public boolean isDuplicate() {
        return duplicate;
    }

    public boolean isRefunded() {
        return refunded;
    }

    public boolean isSecure() {
        return secure;
    }

    public String bankCode;
    public boolean refunded;
    public boolean duplicate;
    public BankDetails bankDetails2;

    /**
     * Gets product info.
     *
     * @return the product info
     */
    @Override
    public String getProductInfo() {
        // Product info is stored in and read from cardHolder, so this returns whatever
        // setProductInfo last put there.
        return cardHolder;
    }

    /**
     * Gets bank details.
     *
     * @return the bank details
     */
    @Override
    public BankDetails getBankDetails() {
        // Read from bankDetails2, the field that setBankDetails writes.
        return bankDetails2;
    }

    /**
     * Sets transaction id.
     *
     * @param toSet the to set
     */
    @Override
    public void setTransactionId(String toSet) {
        txnId = toSet;
    }

    public void setTxnReference(String toSet) {
        txnReference = toSet;
    }

    /**
     * The Double argument is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setAmount(Double toSet) {
        amount = toSet;
    }

    public void setProductInfo2(String toSet) {
        productInfo2 = toSet;
    }

    public void setSecure(boolean toSet) {
        secure = toSet;
    }

    public void setDuplicate(boolean toSet) {
        duplicate = toSet;
    }

    public void setRefunded(boolean toSet) {
        refunded = toSet;
    }

    public void setTestMode(boolean toSet) {
        testMode = toSet;
    }

    public void setCardToken(String toSet) {
        cardToken = toSet;
    }

    /**
     * Sets error message.
     *
     * @param toSet the to set
     */
    @Override
    public void setErrorMessage(String toSet) {
        // Only forwards to the superclass setter; the error message is kept there, not in a field
        // of this class.
        super.setErrorMessage(toSet);
    }

    /**
     * Sets product info.
     *
     * @param toSet the to set
     */
    @Override
    public void setProductInfo(String toSet) {
        cardHolder = toSet;
    }

    /**
     * Sets bank details.
     *
     * @param toSet the to set
     */
    @Override
    public void setBankDetails(BankDetails toSet) {
            bankDetails2 = toSet;
    }





    // Parcelling part

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method stores the variables to be sent to the fragment/activity.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data must be written first, because the Parcel constructor calls
        // super(in) before it reads this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeString(txnId);
        dest.writeString(txnReference);
        dest.writeString(cardToken);
        dest.writeDouble(amount);
        dest.writeString(productInfo2);
        dest.writeByte((byte) (testMode ? 1 : 0));
        dest.writeByte((byte) (secure ? 1 : 0));
        dest.writeString(cardHolder);
        dest.writeString(bankCode);
        dest.writeByte((byte) (refunded ? 1 : 0));
        dest.writeByte((byte) (duplicate ? 1 : 0));
        // A null bankDetails2 is written as a null marker and comes back as null.
        dest.writeParcelable(bankDetails2, flags);
    }

    public PaymentResponse(Parcel in) {
        // Consumes the superclass's part of the parcel first, mirroring the order used in
        // writeToParcel.
        super(in);
        txnId = in.readString();
        txnReference = in.readString();
        cardToken = in.readString();
        amount = in.readDouble();
        productInfo2 = in.readString();
        // Any non-zero byte reads back as true, matching the 1 or 0 written for each flag.
        testMode = in.readByte() != 0;
        secure = in.readByte() != 0;
        cardHolder = in.readString();
        bankCode = in.readString();
        refunded = in.readByte() != 0;
        duplicate = in.readByte() != 0;
        // BankDetails' class loader is passed so that readParcelable can locate its CREATOR.
        bankDetails2 = in.readParcelable(BankDetails.class.getClassLoader());
    }

    public PaymentResponse() {

    }

    /**
     * Creates the object PaymentResponse to be sent to the activity/fragment.
     */
    public static final Creator<PaymentResponse> CREATOR = new Creator<PaymentResponse>() {
        @Override
        public PaymentResponse createFromParcel(Parcel in) {
            return new PaymentResponse(in);
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            return new PaymentResponse[size];
        }
    };
}
