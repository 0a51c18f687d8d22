package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable card holder data; the three strings are written and read in the order number,
 * holderName, expiry.
 */
public class CardDetails implements Parcelable {
    private String number;
    private String holderName;
    private String expiry;

    public static final Parcelable.Creator<CardDetails> CREATOR = new Parcelable.Creator<CardDetails>() {

        // This simply calls our new constructor (typically private) and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public CardDetails createFromParcel(Parcel in) {
            return new CardDetails(in);
        }

        @Override
        public CardDetails[] newArray(int size) {
            return new CardDetails[size];
        }

    };

    // Simple constructor
    public CardDetails() {
    }

    public String getExpiry() {
        return expiry;
    }

    public String getNumber() {
        return number;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are preserved by writeString and readString, so unset fields stay null
        // after parceling.
        dest.writeString(number);
        dest.writeString(holderName);
        dest.writeString(expiry);
    }

    // Constructor that is called when reconstructing data from a parcel
    protected CardDetails(Parcel in) {
        number = in.readString();
        holderName = in.readString();
        expiry = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
