/*
 * Holds one bank entry's identity and display strings, two flags and a list of issuers, and turns
 * it into a Parcel so it can move between Android components. writeToParcel writes the fields in a
 * fixed order. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two must always change together. Strings go as-is, the primitive enabled flag goes
 * as one byte, and the nullable active flag goes as a three-state byte so that null survives the
 * round trip.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BankOption extends BaseOption implements Parcelable {
    /**
     * When read back from a Parcel, this list is rebuilt through BankOption2.CREATOR.
     */
    private ArrayList issuers;
    private String name;
    private String code;
    private String shortCode;
    private String logoUrl;
    private String iconUrl;
    private String displayName;
    private String type;
    private String category;
    /**
     * A boxed Boolean, so null (unset) is kept apart from false, and parceling keeps all three
     * states.
     */
    private Boolean active;
    private String note;
    private String placeholder;
    private String tooltip;
    /**
     * A primitive, so it is false until set and has no null state.
     */
    private boolean enabled;

    /**
     * Android finds this public static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BankOption> CREATOR = new Parcelable.Creator<BankOption>() {

        // This simply calls our new constructor (typically private) and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public BankOption createFromParcel(Parcel in) {
            return new BankOption(in);
        }

        @Override
        public BankOption[] newArray(int size) {
            // Every slot in the returned array starts as null.
            return new BankOption[size];
        }

    };

    // Simple constructor
    public BankOption() {
    }

    public void setIssuers(ArrayList issuers) {
        this.issuers = issuers;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public Boolean getActive() {
        return active;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores no field names, so this write sequence is the format itself; adding or
        // moving a write without the matching read in the constructor shifts every later value.
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(shortCode);
        dest.writeString(logoUrl);
        dest.writeString(displayName);
        dest.writeString(type);
        dest.writeString(category);
        dest.writeString(placeholder);
        dest.writeString(tooltip);
        dest.writeString(iconUrl);
        // Stored as 1 or 0.
        dest.writeByte((byte) (enabled ? 1 : 0));
        // A null list is written as a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(issuers);
        // 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (active == null ? 0 : active ? 1 : 2));
        dest.writeString(note);


    }

    // Constructor that is called when reconstructing data from a parcel
    protected BankOption(Parcel in) {
        // Each read here mirrors a write in writeToParcel, one for one and in the same order.
        name = in.readString();
        code = in.readString();
        shortCode = in.readString();
        logoUrl = in.readString();
        displayName = in.readString();
        type = in.readString();
        category = in.readString();
        placeholder = in.readString();
        tooltip = in.readString();
        iconUrl = in.readString();
        // Any nonzero byte reads as true.
        enabled = in.readByte() != 0;
        issuers = in.createTypedArrayList(BankOption2.CREATOR);
        byte tempActive = in.readByte();
        // Decodes the three-state byte: 0 gives null, 1 gives true, and any other value, such as
        // 2, gives false.
        active = tempActive == 0 ? null : tempActive == 1;
        note = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }
}
