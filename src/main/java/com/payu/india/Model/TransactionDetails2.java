/*
 * Holds one transaction's customer and payment details as thirteen strings, including merchant id,
 * amount, contact and address fields, transaction id and status, and carries them across an
 * Android Parcel. Every field is public and mutable, and getters and setters cover most of them.
 * amount stays a String, so no number parsing or formatting happens here. Parceling depends on
 * writeToParcel and the Parcel constructor agreeing on field order.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionDetails2 implements Parcelable {
    /**
     * The fields are declared in the same order as the parcel layout, which makes it easy to check
     * the write and read sequences against each other.
     */
    public String merchantId;
    /**
     * Kept as text: whatever string the caller supplies, such as "100.00", passes through the
     * parcel unchanged.
     */
    public String amount;
    public String productInfo;
    public String email;
    public String phone;
    public String firstName;
    public String lastName;
    public String address;
    public String city;
    public String country;
    public String zipCode;
    public String transactionId;
    /**
     * status has a getter but no setter, so from outside this class it is set only by assigning
     * the public field or by reading from a Parcel.
     */
    public String status;

    public String getTransactionId() {
        return transactionId;
    }

    public String getPhone() {
        return phone;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public String getCountry() {
        return country;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }


    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Writes thirteen strings in a fixed order that the Parcel constructor mirrors one for one.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.merchantId);
        parcel.writeString(this.amount);
        parcel.writeString(this.productInfo);
        parcel.writeString(this.email);
        parcel.writeString(this.phone);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeString(this.address);
        parcel.writeString(this.city);
        parcel.writeString(this.country);
        parcel.writeString(this.zipCode);
        parcel.writeString(this.transactionId);
        // status goes last. A new field has to be added both here and at the matching position in
        // the Parcel constructor.
        parcel.writeString(this.status);
    }

    /**
     * Android calls createFromParcel, which delegates to the Parcel constructor below; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<TransactionDetails2> CREATOR = new Creator<TransactionDetails2>() {
        @Override
        public TransactionDetails2 createFromParcel(Parcel parcel) {
            return new TransactionDetails2(parcel);
        }

        @Override
        public TransactionDetails2[] newArray(int i) {
            return new TransactionDetails2[i];
        }
    };

    /**
     * Reads back the thirteen strings in the order writeToParcel wrote them. Swapping any two lines
     * would silently exchange values, for example amount and productInfo, since all fields are
     * strings.
     */
    public TransactionDetails2(Parcel parcel) {
        this.merchantId = parcel.readString();
        this.amount = parcel.readString();
        this.productInfo = parcel.readString();
        this.email = parcel.readString();
        this.phone = parcel.readString();
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
        this.address = parcel.readString();
        this.city = parcel.readString();
        this.country = parcel.readString();
        this.zipCode = parcel.readString();
        this.transactionId = parcel.readString();
        this.status = parcel.readString();
    }

    /**
     * Leaves all thirteen fields null. A parcel written from such an instance reads back with
     * every field null, because writeString accepts null.
     */
    public TransactionDetails2() {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
