package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *
 * This getters for this class are to be used for maintaining current transaction status.
 */
public class TransactionInfo implements Parcelable {


    /**
     * Returns the raw list as stored; callers see the same instance that was set.
     */
    public List getExtras() {
        return extras;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Gets details.
     *
     * @return the details
     */
    public PaymentConfig getDetails() {
        return details;
    }

    /**
     * Gets items.
     *
     * @return the items
     */
    public List getItems() {
        return items;
    }

    /**
     * Gets code.
     *
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * Gets reference.
     *
     * @return the reference
     */
    public String getReference() {
        return reference;
    }

    /**
     * Sets message.
     *
     * @param toSet the to set
     */
    public void setMessage(String toSet) {
        message = toSet;
    }

    /**
     * Sets extras.
     *
     * @param toSet the to set
     */
    public void setExtras(List toSet) {
        extras = toSet;
    }

    /**
     * Sets status.
     *
     * @param toSet the to set
     */
    public void setStatus(String toSet) {
        status = toSet;
    }

    /**
     * Sets details.
     *
     * @param toSet the to set
     */
    public void setDetails(PaymentConfig toSet) {
        details = toSet;
    }

    /**
     * Sets items.
     *
     * @param toSet the to set
     */
    public void setItems(List toSet) {
        items = toSet;
    }

    /**
     * Sets code.
     *
     * @param toSet the to set
     */
    public void setCode(int toSet) {
        code = toSet;
    }

    /**
     * Sets reference.
     *
     * @param toSet the to set
     */
    public void setReference(String toSet) {
        reference = toSet;
    }

    public String status;
    public String message;
    public int code;
    public List extras;
    public PaymentConfig details;
    public List items;
    public String reference;

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing either side alone
     * misaligns every later field.
     */
    public TransactionInfo(Parcel in) {
        status = in.readString();
        message = in.readString();
        code = in.readInt();
        details = in.readParcelable(PaymentConfig.class.getClassLoader());
        // Items are rebuilt with the String class loader, matching the list written by writeList.
        items = in.readArrayList(String.class.getClassLoader());
        reference = in.readString();
        // Extras are rebuilt with the AccountInfo class loader, so their elements are expected to
        // be of that kind or framework types.
        extras = in.readArrayList(AccountInfo.class.getClassLoader());
    }

    public TransactionInfo() {

    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(in);
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes status, message, code, details, items, reference, extras; the reading constructor
     * depends on this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeInt(code);
        dest.writeParcelable(details, flags);
        dest.writeList(items);
        dest.writeString(reference);
        dest.writeList(extras);
    }
}
