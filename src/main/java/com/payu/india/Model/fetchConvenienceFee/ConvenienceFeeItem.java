/*
 * Single fee entry with an amount, rate, label, code and currency, sent through a Parcel as part
 * of the typed list in ConvenienceFeeData. writeToParcel writes code, label, fee, feeRate and
 * currency, which is not the order the fields are declared in. The Parcel constructor reads that
 * same order, and any change to one must be mirrored in the other, or values land in the wrong
 * fields.
 */
package com.payu.india.Model.fetchConvenienceFee;

import android.os.Parcel;
import android.os.Parcelable;

public class ConvenienceFeeItem implements Parcelable {
    public double fee;        //A fee amount
    public String label;        //Fee Label of a fee item
    public String code;        //Code of a fee item
    public String currency;    //Currency of fee
    /**
     * Stays 0 when no rate is set, which is also what a double field would hold without the
     * initializer.
     */
    public double feeRate = 0;        //Applicable rate of fee

    public ConvenienceFeeItem() {
    }

    public double getFee() {
        return fee;
    }
    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public String getCurrency() {
        return currency;
    }
    public double getFeeRate() {
        return feeRate;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFeeRate(double feeRate) {
        this.feeRate = feeRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(label);
        dest.writeDouble(fee);
        dest.writeDouble(feeRate);
        dest.writeString(currency);
    }
    /**
     * Reads must match writeToParcel position by position; swapping fee and feeRate here would
     * silently exchange the two doubles.
     */
    public ConvenienceFeeItem(Parcel parcel){
        code = parcel.readString();
        label = parcel.readString();
        fee = parcel.readDouble();
        feeRate = parcel.readDouble();
        currency = parcel.readString();
    }
    public static final Creator<ConvenienceFeeItem> CREATOR = new Creator<ConvenienceFeeItem>() {
        @Override
        public ConvenienceFeeItem createFromParcel(Parcel parcel) {
            return new ConvenienceFeeItem(parcel);
        }

        @Override
        public ConvenienceFeeItem[] newArray(int i) {
            return new ConvenienceFeeItem[i];
        }
    };
}
