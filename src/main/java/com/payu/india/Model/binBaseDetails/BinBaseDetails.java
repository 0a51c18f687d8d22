/*
 * Carries the results of a bin lookup between Android components: a PaymentOption2, a
 * ValidateOfferResponse and a map of ConvenienceFeeData, all sent through a Parcel. writeToParcel
 * writes the two parcelables, then an entry count, then a string key and a parcelable value for
 * each entry. The Parcel constructor, reached through CREATOR, reads them back in exactly that
 * order, so the two must always be changed together.
 */
package com.payu.india.Model.binBaseDetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.payu.india.Model.PaymentOption2;
import com.payu.india.Model.fetchConvenienceFee.ConvenienceFeeData;
import com.payu.india.Model.validateOffer.ValidateOfferResponse;

import java.util.HashMap;
import java.util.Map;

public class BinBaseDetails implements Parcelable {

    public PaymentOption2 binInfo;
    public ValidateOfferResponse validateOfferResponse;

    /**
     * Raw map expected to hold String keys and ConvenienceFeeData values. writeToParcel casts each
     * entry that way, so a key of another type throws ClassCastException while parcelling.
     */
    public HashMap feeDetailsMap;

    public BinBaseDetails() {
    }

    public PaymentOption2 getBinInfo() {
        return binInfo;
    }

    public HashMap getFeeDetailsMap() {
        return feeDetailsMap;
    }

    public ValidateOfferResponse getValidateOfferResponse() {
        return validateOfferResponse;
    }

    public void setBinInfo(PaymentOption2 binInfo) {
        this.binInfo = binInfo;
    }

    public void setFeeDetailsMap(HashMap feeDetailsMap) {
        this.feeDetailsMap = feeDetailsMap;
    }

    public void setValidateOfferResponse(ValidateOfferResponse validateOfferResponse) {
        this.validateOfferResponse = validateOfferResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(binInfo, flags);
        dest.writeParcelable(validateOfferResponse, flags);

        //Write feeDetailsMap to parcel
        dest.writeInt(feeDetailsMap == null ? 0 : feeDetailsMap.size());
        // A null map is written as count 0, so it comes back from the Parcel as an empty HashMap
        // rather than as null.
        if (feeDetailsMap != null)
        for (Object obj : feeDetailsMap.entrySet()) {
            Map.Entry<String, ConvenienceFeeData> entry = (Map.Entry<String, ConvenienceFeeData>) obj;
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public static final Creator<BinBaseDetails> CREATOR = new Creator<BinBaseDetails>() {
        @Override
        public BinBaseDetails createFromParcel(Parcel parcel) {
            return new BinBaseDetails(parcel);
        }

        @Override
        public BinBaseDetails[] newArray(int i) {
            return new BinBaseDetails[i];
        }
    };

    //Parcel constructor
    public BinBaseDetails(Parcel parcel) {
        // The class loaders let the Parcel find the concrete classes. The reads must follow the
        // write order in writeToParcel.
        binInfo = parcel.readParcelable(PaymentOption2.class.getClassLoader());
        validateOfferResponse = parcel.readParcelable(ValidateOfferResponse.class.getClassLoader());

        //reading feeDetailsMap from parcel
        int size = parcel.readInt();
        feeDetailsMap = new HashMap(size);
        for(int i = 0; i < size; i++) {
            String key = parcel.readString();
            ConvenienceFeeData feeData = parcel.readParcelable(ConvenienceFeeData.class.getClassLoader());
            feeDetailsMap.put(key, feeData);
        }
    }
}
