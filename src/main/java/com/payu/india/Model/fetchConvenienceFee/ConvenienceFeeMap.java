/*
 * Wraps a raw HashMap of fees and parcels it as one Serializable value; the Parcel constructor
 * reads it back and casts it to HashMap.
 */
package com.payu.india.Model.fetchConvenienceFee;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ConvenienceFeeMap implements Parcelable {

    public HashMap feeMap;

    public ConvenienceFeeMap() {
    }

    public HashMap getFeeMap() {
        return feeMap;
    }

    public void setFeeMap(HashMap feeMap) {
        this.feeMap = feeMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every key and value in the map must be Serializable, or writing the Parcel fails at
        // runtime.
        dest.writeSerializable(feeMap);

    }



    public ConvenienceFeeMap(Parcel parcel){
        // A null map is written and read back as null.
        feeMap = (HashMap) parcel.readSerializable();
    }
    public static final Creator<ConvenienceFeeMap> CREATOR = new Creator<ConvenienceFeeMap>() {
        @Override
        public ConvenienceFeeMap createFromParcel(Parcel parcel) {
            return new ConvenienceFeeMap(parcel);
        }

        @Override
        public ConvenienceFeeMap[] newArray(int i) {
            return new ConvenienceFeeMap[i];
        }
    };
}
