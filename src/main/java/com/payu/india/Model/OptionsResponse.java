/*
 * Describes one payment option: bank code and name, card type, mode, network, an enabled flag and
 * a list of BankOption2 sub-options, all carried across an Android Parcel. It extends BaseOption.
 * writeToParcel and the Parcel constructor handle the seven fields declared here, in one shared
 * order.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OptionsResponse extends BaseOption implements Parcelable {
    public String bankCode;
    public String bankName;
    public String cardType;
    public String mode;
    public String network;
    public boolean enabled;
    public ArrayList<BankOption2> options;

    public String getNetwork() {
        return network;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOptions(ArrayList<BankOption2> options) {
        this.options = options;
    }

    public void setBankCode(String bankcode) {
        this.bankCode = bankcode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.bankCode);
        parcel.writeString(this.bankName);
        parcel.writeString(this.cardType);
        parcel.writeString(this.mode);
        parcel.writeString(this.network);
        // The boolean is written as a single byte, 1 for true and 0 for false. The constructor
        // maps any nonzero byte back to true.
        parcel.writeByte((byte) (this.enabled ? 1 : 0));
        parcel.writeTypedList(this.options);
    }

    public OptionsResponse() {
    }

    public OptionsResponse(Parcel parcel) {
        this.bankCode = parcel.readString();
        this.bankName = parcel.readString();
        this.cardType = parcel.readString();
        this.mode = parcel.readString();
        this.network = parcel.readString();
        this.enabled = parcel.readByte() != 0;
        // Uses BankOption2.CREATOR to rebuild each element; a null list written by writeTypedList
        // comes back as null rather than as an empty list.
        this.options = parcel.createTypedArrayList(BankOption2.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<OptionsResponse> CREATOR = new Creator<OptionsResponse>() {
        @Override
        public OptionsResponse createFromParcel(Parcel parcel) {
            return new OptionsResponse(parcel);
        }

        @Override
        public OptionsResponse[] newArray(int i) {
            return new OptionsResponse[i];
        }
    };
}
