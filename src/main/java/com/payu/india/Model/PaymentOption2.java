/*
 * Holds one payment option's names, codes, image URLs, category, four availability flags, an
 * active state and a primary flag, and carries it between Android components as a Parcel.
 * writeToParcel and the Parcel constructor, reached through CREATOR, handle the fourteen fields in
 * one shared order. The four availability flags are boxed Booleans but travel as 1/0 bytes. active
 * goes through writeValue so it keeps its null state, and the primitive primary flag goes last.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentOption2 implements Parcelable {
    private String name;
    private String code;
    private String displayName;
    private String alias;
    private String issuerId;
    /**
     * Boxed, but parceled as a single byte together with debitCard, emiAvailable and creditCard.
     */
    private Boolean netBanking;
    /**
     * A primitive, so it is false until set.
     */
    private boolean primary;
    private Boolean debitCard;
    private Boolean emiAvailable;
    private Boolean creditCard;
    private String category;
    private Boolean active;
    private String logoUrl;
    private String iconUrl;

    /**
     * Android finds this public static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PaymentOption2> CREATOR = new Parcelable.Creator<PaymentOption2>() {

        // This simply calls our new constructor (typically private) and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public PaymentOption2 createFromParcel(Parcel in) {
            return new PaymentOption2(in);
        }

        @Override
        public PaymentOption2[] newArray(int size) {
            return new PaymentOption2[size];
        }

    };

    // Simple constructor
    public PaymentOption2() {
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean isPrimary) {
        primary = isPrimary;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Boolean getActive() {
        return active;
    }

    public void setCreditCard(Boolean creditCard) {
        this.creditCard = creditCard;
    }

    public void setActive(Boolean isActive) {
        active = isActive;
    }

    public void setEmiAvailable(Boolean emiAvailable) {
        this.emiAvailable = emiAvailable;
    }

    public void setNetBanking(Boolean netBanking) {
        this.netBanking = netBanking;
    }

    public Boolean getNetBanking() {
        return netBanking;
    }

    public void setDebitCard(Boolean debitCard) {
        this.debitCard = debitCard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIssuerId(String issuerId) {
        this.issuerId = issuerId;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write has a matching read at the same position in the constructor; change both
        // together.
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(displayName);
        dest.writeString(alias);
        dest.writeString(issuerId);
        // These four flags are unboxed and written as 1 for true and 0 for false.
        dest.writeByte((byte) (netBanking ? 1 : 0));
        dest.writeByte((byte) (debitCard ? 1 : 0));
        dest.writeByte((byte) (emiAvailable ? 1 : 0));
        dest.writeByte((byte) (creditCard ? 1 : 0));
        dest.writeString(logoUrl);
        dest.writeString(iconUrl);
        dest.writeString(category);
        // active is parceled as a value, so a null active stays null after a round trip.
        dest.writeValue(active);
        // Written last, after active, so it must also be read last.
        dest.writeByte((byte) (primary ? 1 : 0));

    }

    // Constructor that is called when reconstructing data from a parcel
    protected PaymentOption2(Parcel in) {
        // The reads follow the write order exactly.
        name = in.readString();
        code = in.readString();
        displayName = in.readString();
        alias = in.readString();
        issuerId = in.readString();
        // Autoboxing makes each of the four flags come back as a non-null true or false.
        netBanking = in.readByte() != 0;
        debitCard = in.readByte() != 0;
        emiAvailable = in.readByte() != 0;
        creditCard = in.readByte() != 0;
        logoUrl = in.readString();
        iconUrl = in.readString();
        category = in.readString();
        // Reads back the value written by writeValue and casts it to Boolean; the class loader is
        // passed so that it can be resolved.
        active = (Boolean) in.readValue(Boolean.class.getClassLoader());
        primary = in.readByte() != 0;

    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }
}
