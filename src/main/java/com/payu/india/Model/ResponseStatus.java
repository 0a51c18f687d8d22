/*
 * Carries an id, name, type and value, plus an options object of the MpinFlags type imported from
 * the Olw package, with getters, setters and Parcelable support. The four strings go into the
 * parcel first, followed by the options object nested as a Parcelable.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.payu.india.Model.Olw.MpinFlags;

public class ResponseStatus implements Parcelable {
    public String id;
    public String name;
    public String type;
    public String value;
    public MpinFlags options;

    public String getName() {
        return name;
    }

    public ResponseStatus() {
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }


    public MpinFlags getOptions() {
        return options;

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

    public void setValue(String value) {
        this.value = value;
    }

    public void setOptions(MpinFlags options) {
        this.options = options;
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
        // writeParcelable records the object's class name before its contents so the reader can
        // find its creator. A null options value is written as a null marker and is read back as
        // null.
        parcel.writeParcelable(this.options, i);
    }

    public static final Creator<ResponseStatus> CREATOR = new Creator<ResponseStatus>() {
        @Override
        public ResponseStatus createFromParcel(Parcel parcel) {
            return new ResponseStatus(parcel);
        }

        @Override
        public ResponseStatus[] newArray(int i) {
            return new ResponseStatus[i];
        }
    };

    public ResponseStatus(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.type = parcel.readString();
        this.value = parcel.readString();
        // The MpinFlags class loader is passed so that the nested object's class can be resolved
        // while reading.
        this.options = parcel.readParcelable(MpinFlags.class.getClassLoader());
    }
}
