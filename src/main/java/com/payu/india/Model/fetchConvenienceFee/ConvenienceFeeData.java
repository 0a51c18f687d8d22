/*
 * Holds one fee lookup result: status, message, response code and a list of ConvenienceFeeItem,
 * passed through a Parcel. writeToParcel writes the three strings and then the typed list. The
 * Parcel constructor reads them in the same order, so any field added later must be written and
 * read at matching positions.
 */
package com.payu.india.Model.fetchConvenienceFee;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ConvenienceFeeData implements Parcelable {

    public String status;        //Status of fetch fees response
    public String message;    //Status message of fee details response
    public String responseCode; //Response code of fee details response
    /**
     * Must hold only ConvenienceFeeItem, since it is parcelled with writeTypedList and rebuilt
     * with that class's CREATOR. A null list is written as a marker and read back as null.
     */
    public ArrayList feeItems;

    public ConvenienceFeeData() {
    }

    public String getStatus() {
        return status;
    }

    public ArrayList getFeeItems() {
        return feeItems;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setFeeItems(ArrayList feeItems) {
        this.feeItems = feeItems;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(responseCode);
        dest.writeTypedList(feeItems);
    }



    public ConvenienceFeeData(Parcel parcel){
        status = parcel.readString();
        message = parcel.readString();
        responseCode = parcel.readString();
        // Builds a new ArrayList from the Parcel data.
        feeItems = parcel.createTypedArrayList(ConvenienceFeeItem.CREATOR);
    }
    public static final Creator<ConvenienceFeeData> CREATOR = new Creator<ConvenienceFeeData>() {
        @Override
        public ConvenienceFeeData createFromParcel(Parcel parcel) {
            return new ConvenienceFeeData(parcel);
        }

        @Override
        public ConvenienceFeeData[] newArray(int i) {
            return new ConvenienceFeeData[i];
        }
    };
}
