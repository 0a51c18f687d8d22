/*
 * Pairs a saved-card header with a list of bank options and carries both across Parcels, writing
 * the header and then the list, and reading them back in the same order.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OptionGroup2 implements Parcelable {

    public static final Creator<OptionGroup2> CREATOR = new Creator<OptionGroup2>() {

        @Override
        public OptionGroup2 createFromParcel(Parcel in) {
            return new OptionGroup2(in);
        }

        @Override
        public OptionGroup2[] newArray(int size) {
            return new OptionGroup2[size];
        }
    };
    public SavedCard header;
    public ArrayList options;

    public OptionGroup2(Parcel in) {
        header = in.readParcelable(SavedCard.class.getClassLoader());
        // Entries are rebuilt through BankOption2's CREATOR, so the list must hold BankOption2
        // objects to survive a Parcel round trip.
        options = in.createTypedArrayList(BankOption2.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(header, flags);
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
