/*
 * Holds the data of one transaction response: identifiers and contact strings, several amounts,
 * nested bank, shipping, billing and card objects, five lists, and verified, successful and
 * pending flags. The setters and getters only store and return fields. writeToParcel and the
 * Parcel constructor, reached through CREATOR, must handle all 27 fields in one shared order, and
 * that order differs from the order in which the fields are declared. Nested objects go through
 * writeParcelable, lists go as typed lists rebuilt through LineItem.CREATOR, and the booleans go
 * as single bytes.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TransactionResponse2 implements Parcelable {
    private String transactionId;
    private String status;
    private boolean verified;
    private String firstName;
    private String email;
    private String phone;
    private String userDefined1;
    private String userDefined2;
    /**
     * The text and numeric forms of the amount are stored and parceled separately; nothing here
     * keeps them in agreement.
     */
    private String amountText;
    private double amountValue;
    /**
     * A double, so it is written and read back as eight bytes with no rounding.
     */
    private double netAmount;
    private String productInfo;
    private BankDetails bankDetails;
    /**
     * This list and refunds, splits, logs and offers are all rebuilt through LineItem.CREATOR when
     * read from a Parcel.
     */
    private ArrayList items;
    private ArrayList refunds;
    private ArrayList splits;
    private ArrayList logs;
    /**
     * Parceled with writeParcelable and read with the OptionDetails class loader.
     */
    private OptionDetails shipping;
    private AddressInfo billing;
    private ArrayList offers;
    private double taxAmount;
    private double discountAmount;
    private double cashback;
    /**
     * Stored apart from successful; nothing here stops both from being true or both false.
     */
    private boolean pending;
    private boolean successful;
    private String errorMessage;
    private CardDetails cardDetails;

    /**
     * Android finds this public static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<TransactionResponse2> CREATOR = new Parcelable.Creator<TransactionResponse2>() {

        // This simply calls our new constructor (typically private) and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public TransactionResponse2 createFromParcel(Parcel in) {
            return new TransactionResponse2(in);
        }

        @Override
        public TransactionResponse2[] newArray(int size) {
            return new TransactionResponse2[size];
        }

    };

    // Simple constructor
    public TransactionResponse2() {
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setLogs(ArrayList logs) {
        this.logs = logs;
    }

    public void setShipping(OptionDetails shipping) {
        this.shipping = shipping;
    }

    public void setOffers(ArrayList offers) {
        this.offers = offers;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setBankDetails(BankDetails bankDetails) {
        this.bankDetails = bankDetails;
    }

    public void setCashback(double cashback) {
        this.cashback = cashback;
    }

    public void setBilling(AddressInfo billing) {
        this.billing = billing;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setNetAmount(double netAmount) {
        this.netAmount = netAmount;
    }

    public void setAmountValue(double amountValue) {
        this.amountValue = amountValue;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void setSplits(ArrayList splits) {
        this.splits = splits;
    }

    public void setCardDetails(CardDetails cardDetails) {
        this.cardDetails = cardDetails;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setUserDefined1(String userDefined1) {
        this.userDefined1 = userDefined1;
    }

    public void setUserDefined2(String userDefined2) {
        this.userDefined2 = userDefined2;
    }

    public void setRefunds(ArrayList refunds) {
        this.refunds = refunds;
    }

    public ArrayList getLogs() {
        return logs;
    }

    public OptionDetails getShipping() {
        return shipping;
    }

    public ArrayList getOffers() {
        return offers;
    }

    public String getEmail() {
        return email;
    }

    public BankDetails getBankDetails() {
        return bankDetails;
    }

    public AddressInfo getBilling() {
        return billing;
    }

    public boolean isVerified() {
        return verified;
    }

    public double getNetAmount() {
        return netAmount;
    }

    public double getAmountValue() {
        return amountValue;
    }

    public ArrayList getItems() {
        return items;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAmountText() {
        return amountText;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList getSplits() {
        return splits;
    }

    public CardDetails getCardDetails() {
        return cardDetails;
    }

    public String getUserDefined1() {
        return userDefined1;
    }

    public String getUserDefined2() {
        return userDefined2;
    }

    public ArrayList getRefunds() {
        return refunds;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isPending() {
        return pending;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the Parcel format. The fields are written here in a different order
        // from their declarations, and the constructor must read them in exactly this order; one
        // misplaced read shifts every field after it.
        dest.writeString(transactionId);
        dest.writeString(status);
        dest.writeString(firstName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(amountText);
        dest.writeDouble(amountValue);
        dest.writeDouble(netAmount);
        dest.writeString(productInfo);
        dest.writeString(userDefined1);
        dest.writeString(userDefined2);
        // Stored as 1 or 0, and so are successful and pending below.
        dest.writeByte((byte) (verified ? 1 : 0));
        // writeParcelable also records the object's class name, so a null nested object comes back
        // as null, and the reader needs a class loader to find the class.
        dest.writeParcelable(bankDetails, flags);
        // A null list is written as a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(items);
        dest.writeTypedList(refunds);
        dest.writeTypedList(splits);
        dest.writeTypedList(logs);
        dest.writeParcelable(shipping, flags);
        dest.writeParcelable(billing, flags);
        dest.writeTypedList(offers);
        // These three doubles must be read back in the same order: tax, then discount, then
        // cashback.
        dest.writeDouble(taxAmount);
        dest.writeDouble(discountAmount);
        dest.writeDouble(cashback);
        dest.writeString(errorMessage);
        dest.writeByte((byte) (successful ? 1 : 0));
        dest.writeByte((byte) (pending ? 1 : 0));
        // Written last, so it must also be read last.
        dest.writeParcelable(cardDetails, flags);
    }

    // Constructor that is called when reconstructing data from a parcel
    protected TransactionResponse2(Parcel in) {
        // The reads follow the write order exactly, not the order in which the fields are
        // declared.
        transactionId = in.readString();
        status = in.readString();
        firstName = in.readString();
        email = in.readString();
        phone = in.readString();
        amountText = in.readString();
        amountValue = in.readDouble();
        netAmount = in.readDouble();
        productInfo = in.readString();
        userDefined1 = in.readString();
        userDefined2 = in.readString();
        verified = in.readByte() != 0;
        // The class loader resolves the class name that writeParcelable recorded.
        bankDetails = in.readParcelable(BankDetails.class.getClassLoader());
        // A LineItem.CREATOR read fits only if the elements were written as LineItem data.
        items = in.createTypedArrayList(LineItem.CREATOR);
        refunds = in.createTypedArrayList(LineItem.CREATOR);
        splits = in.createTypedArrayList(LineItem.CREATOR);
        logs = in.createTypedArrayList(LineItem.CREATOR);
        shipping = in.readParcelable(OptionDetails.class.getClassLoader());
        billing = in.readParcelable(AddressInfo.class.getClassLoader());
        offers = in.createTypedArrayList(LineItem.CREATOR);
        taxAmount = in.readDouble();
        discountAmount = in.readDouble();
        cashback = in.readDouble();
        errorMessage = in.readString();
        // Any nonzero byte reads as true.
        successful = in.readByte() != 0;
        pending = in.readByte() != 0;
        cardDetails = in.readParcelable(CardDetails.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }
}
