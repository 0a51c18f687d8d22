/*
 * Adds a text label and two flags to BaseOption and makes the whole object Parcelable. The Parcel
 * constructor lets BaseOption read its own fields through super(in) before it reads label, active
 * and stored, which mirrors writeToParcel. Each flag travels as a single byte, 1 for true and 0
 * for false.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class FlaggedLabel extends BaseOption implements Parcelable {
    public String label;
    public boolean active;
    public boolean stored;

    public FlaggedLabel() {

    }

    public FlaggedLabel(Parcel in) {
        super(in);
        this.label = in.readString();
        // Any nonzero byte counts as true, so a byte of 1 restores active as true and 0 restores
        // it as false.
        this.active = in.readByte() != 0;
        this.stored = in.readByte() != 0;
    }

    public boolean isStored() {
        return stored;
    }

    public boolean isActive() {
        return active;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Overrides the inherited getLabel, so code that holds this object as its base type still gets
     * this class's label field.
     */
    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // BaseOption's state is written first; then label, active, stored, matching the three
        // reads that follow super(in).
        super.writeToParcel(parcel, i);
        parcel.writeString(this.label);
        parcel.writeByte((byte) (this.active ? 1 : 0));
        parcel.writeByte((byte) (this.stored ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<FlaggedLabel> CREATOR = new Creator<FlaggedLabel>() {
        @Override
        public FlaggedLabel createFromParcel(Parcel in) {
            return new FlaggedLabel(in);
        }

        @Override
        public FlaggedLabel[] newArray(int size) {
            return new FlaggedLabel[size];
        }
    };

}
