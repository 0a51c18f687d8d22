package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * This class is parcelable and used to make an object parcelable by storing the payload.
 */

public class ParcelableHolder implements Parcelable {
    /**
     * Carried across a parcel together with the payload and type; the json field is not part of
     * the parceled form.
     */
    public PaymentPostData info;
    public Object payload;
    public JSONObject json;
    public int type;

    public ParcelableHolder() {

    }

    /**
     * Gets payload.
     *
     * @return the payload
     */
    public Object getPayload() {
        return payload;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Sets payload.
     *
     * @param payload the payload
     */
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Sets info.
     *
     * @param toSet the to set
     */
    public void setInfo(PaymentPostData toSet) {
        info = toSet;
    }

    /**
     * Sets json.
     *
     * @param fromWeb the json object
     */
    public void setJson(JSONObject fromWeb) {
        json = fromWeb;
    }

    /**
     * Sets type.
     *
     * @param toSet the to set
     */
    public void setType(int toSet) {
        type = toSet;
    }

    /**
     * Rebuilds a holder from the payload class name written first by writeToParcel, then the
     * remaining fields.
     */
    public static final Creator<ParcelableHolder> CREATOR = new Creator<ParcelableHolder>() {

        @Override
        public ParcelableHolder createFromParcel(Parcel in) {
            // Any failure, such as a class name that cannot be resolved, makes this return null
            // instead of a holder.
            try {
                // The first string in the parcel is the payload class name, so it is read before
                // the other fields.
                Class<?> clazz = Class.forName(in.readString());
                return new ParcelableHolder(in, clazz);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public ParcelableHolder[] newArray(int size) {
            return new ParcelableHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the reading constructor: class name, info, payload, then type.
        dest.writeString(payload.getClass().getName());
        dest.writeParcelable(info, flags);
        // The payload must implement Parcelable for this cast to succeed.
        dest.writeParcelable((Parcelable) payload, flags);
        dest.writeInt(type);
    }

    /**
     * Reads in the order written, after the class name has been consumed; the payload's class
     * loader lets its concrete type be restored.
     */
    public ParcelableHolder(Parcel in, Class<?> clazz) {
        info = in.readParcelable(PaymentPostData.class.getClassLoader());
        payload = in.readParcelable(clazz.getClassLoader());
        type = in.readInt();
    }
}
