/*
 * Holds one SKU item, a list of card entries and an SKU discount detail, and moves them across
 * Android Parcels. writeToParcel writes the item, then the list, then the discount detail, and the
 * Parcel constructor must read them back in exactly that order.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.payu.paymentparamhelper.SkuDetail;
import com.payu.paymentparamhelper.SkuDiscountDetail;

import java.util.ArrayList;

public class CardItem implements Parcelable {

    public SkuDetail item;
    public ArrayList cardsList;
    public SkuDiscountDetail itemDetails;

    public CardItem() {

    }

    public ArrayList getCardsList() {
        return cardsList;
    }

    public SkuDetail getItem() {
        return item;
    }

    public void setCardsList(ArrayList cardsList) {
        this.cardsList = cardsList;
    }

    public void setItem(SkuDetail item) {
        this.item = item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.item, i);
        parcel.writeTypedList(cardsList);
        parcel.writeParcelable(itemDetails, i);
    }

    public CardItem(Parcel in) {
        this.item = in.readParcelable(SkuDetail.class.getClassLoader());
        // The list is rebuilt with FlaggedLabel's CREATOR, so entries placed in cardsList need to
        // be FlaggedLabel objects to be restored from a Parcel; a list written as null is read
        // back as null.
        this.cardsList = in.createTypedArrayList(FlaggedLabel.CREATOR);
        this.itemDetails = in.readParcelable(SkuDiscountDetail.class.getClassLoader());
    }

    public static final Creator<CardItem> CREATOR = new Creator<CardItem>() {
        @Override
        public CardItem createFromParcel(Parcel in) {
            return new CardItem(in);
        }

        @Override
        public CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };
}
