/*
 * Two boolean flags, active and verified, stored in an Android Parcel as one byte each, with
 * active written first.
 */
package com.payu.india.Model.mpin;

import android.os.Parcel;
import android.os.Parcelable;

public class MpinFlags implements Parcelable {
    public boolean active;
    public boolean verified;

    public boolean isVerified() {
        return verified;
    }

    public boolean isActive() {
        return active;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each boolean becomes byte 1 or 0. The order, active and then verified, must match the
        // constructor.
        byte active = (byte) (this.active ? 1 : 0);
        parcel.writeByte(active);
        byte verified = (byte) (this.verified ? 1 : 0);
        parcel.writeByte(verified);
    }

    public static final Creator<MpinFlags> CREATOR = new Creator<MpinFlags>() {
        @Override
        public MpinFlags createFromParcel(Parcel parcel) {
            return new MpinFlags(parcel);
        }

        @Override
        public MpinFlags[] newArray(int i) {
            return new MpinFlags[i];
        }
    };

    public MpinFlags(Parcel parcel) {
        // Any nonzero byte reads as true, so the 1 written by writeToParcel restores true and 0
        // restores false.
        active = parcel.readByte()!=0;
        verified = parcel.readByte()!=0;
    }

    /**
     * Both flags start as false.
     */
    public MpinFlags() {
    }
}
