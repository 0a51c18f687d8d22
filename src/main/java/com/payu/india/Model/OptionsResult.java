/*
 * Holds a cards list, a net-banking list and valid and ready flags, and moves them through
 * Parcels. writeToParcel writes the two lists and then each flag as one byte. The Parcel
 * constructor reads them in that order, rebuilding cards as FlaggedLabel and netBankingItems as
 * CardItem.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OptionsResult implements Parcelable {

    public ArrayList cards;
    public ArrayList netBankingItems;
    public Boolean valid;
    public Boolean ready;

    public OptionsResult() {
    }

    public Boolean getReady() {
        return ready;
    }

    public ArrayList getCards() {
        return cards;
    }

    public ArrayList getNetBankingItems() {
        return netBankingItems;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setReady(Boolean ready) {
        this.ready = ready;
    }

    public void setCards(ArrayList cards) {
        this.cards = cards;
    }

    public void setNetBankingItems(ArrayList netBankingItems) {
        this.netBankingItems = netBankingItems;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
         parcel.writeTypedList(cards);
         parcel.writeTypedList(netBankingItems);
         // valid and ready are boxed Booleans that are unboxed here, so both must be set before
         // writing; a null flag throws NullPointerException.
         parcel.writeByte((byte) (valid ? 1 : 0));
         parcel.writeByte((byte) (ready ? 1 : 0));
    }

    public OptionsResult(Parcel in) {
        cards = in.createTypedArrayList(FlaggedLabel.CREATOR);
        netBankingItems = in.createTypedArrayList(CardItem.CREATOR);
        // Rebuilt flags are never null, since each one comes from a byte where any nonzero value
        // means true.
        valid = in.readByte() != 0;
        ready = in.readByte() != 0;
    }

    public static final Creator<OptionsResult> CREATOR = new Creator<OptionsResult>() {
        @Override
        public OptionsResult createFromParcel(Parcel in) {
            return new OptionsResult(in);
        }

        @Override
        public OptionsResult[] newArray(int size) {
            return new OptionsResult[size];
        }
    };

}
