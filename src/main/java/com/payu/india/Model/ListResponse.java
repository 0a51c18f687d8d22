/*
 * Holds a list of code strings and a list of PaymentOption3 items, and moves both through an
 * Android Parcel, codes first and then items.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ListResponse  implements Parcelable {
    public ArrayList<String> codes;
    public ArrayList<PaymentOption3> items;

    public ArrayList<PaymentOption3> getItems() {
        return items;
    }

    public ArrayList<String> getCodes() {
        return codes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Codes must come before items because the Parcel constructor reads them in that order. A
        // null list is written as a null marker and is read back as null.
        parcel.writeStringList(this.codes);
        parcel.writeTypedList(items);
    }

    public static final Creator<ListResponse> CREATOR = new Creator<ListResponse>() {
        @Override
        public ListResponse createFromParcel(Parcel parcel) {
            return new ListResponse(parcel);
        }

        @Override
        public ListResponse[] newArray(int i) {
            return new ListResponse[i];
        }
    };

    public ListResponse(Parcel parcel) {
        this.codes = parcel.createStringArrayList();
        this.items = parcel.createTypedArrayList(PaymentOption3.CREATOR);
    }
}
