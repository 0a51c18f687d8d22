/*
 * A plain holder of five strings for an account entry, with getters, setters and Android
 * Parcelable support so instances can be passed between components. writeToParcel and the Parcel
 * constructor move the same five fields in the same order: id, name, type, value, extra.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable{
    public String id;
    public String name;
    public String type;
    public String value;
    public String extra;

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side would shift values
     * between fields without any error, since all five are strings.
     */
    public AccountInfo(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.type = parcel.readString();
        this.value = parcel.readString();
        this.extra = parcel.readString();
    }


    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.type);
        parcel.writeString(this.value);
        parcel.writeString(this.extra);
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array,
     * leaving every slot null.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel parcel) {
            return new AccountInfo(parcel);
        }

        @Override
        public AccountInfo[] newArray(int i) {
            return new AccountInfo[i];
        }
    };

    public AccountInfo() {
    }
}
