/*
 * Holds a group of options (code, name, subtitle, image URL, label, hint, two flags), a list of
 * option objects and a list of string values, and carries it between Android components as a
 * Parcel. writeToParcel and the Parcel constructor, reached through CREATOR, handle the same ten
 * fields in the same order. The booleans travel as single bytes, the options go as a typed list
 * rebuilt through BankOption2.CREATOR, and the values go as a string list.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OptionGroup extends BaseOption implements Parcelable {

    private String code;
    private String name;
    private String subtitle;
    private String imageUrl;
    private String label;
    private boolean primary;
    /**
     * Parceled as a typed list and read back through BankOption2.CREATOR.
     */
    private ArrayList options;
    /**
     * Parceled with writeStringList, so each element is written as a String.
     */
    private ArrayList values;
    private boolean visible;
    private String hint;

    /**
     * Android finds this public static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<OptionGroup> CREATOR = new Parcelable.Creator<OptionGroup>() {

        // This simply calls our new constructor (typically private) and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public OptionGroup createFromParcel(Parcel in) {
            return new OptionGroup(in);
        }

        @Override
        public OptionGroup[] newArray(int size) {
            return new OptionGroup[size];
        }

    };

    // Simple constructor
    public OptionGroup() {

    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList getValues() {
        return values;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setOptions(ArrayList options) {
        this.options = options;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setValues(ArrayList values) {
        this.values = values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the Parcel format; the constructor has to read these ten fields in
        // exactly this sequence, or every later value lands in the wrong field.
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(subtitle);
        dest.writeString(imageUrl);
        dest.writeString(label);
        // Stored as 1 or 0, and so is visible below.
        dest.writeByte((byte) (primary ? 1 : 0));
        // A null list is written as a marker that the matching read turns back into null.
        dest.writeTypedList(options);
        dest.writeStringList(values);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(hint);
    }

    // Constructor that is called when reconstructing data from a parcel
    protected OptionGroup(Parcel in) {
        code = in.readString();
        name = in.readString();
        subtitle = in.readString();
        imageUrl = in.readString();
        label = in.readString();
        // Any nonzero byte reads as true.
        primary = in.readByte() != 0;
        options = in.createTypedArrayList(BankOption2.CREATOR);
        // Returns null if a null list was written.
        values = in.createStringArrayList();
        visible = in.readByte() != 0;
        hint = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }
}
