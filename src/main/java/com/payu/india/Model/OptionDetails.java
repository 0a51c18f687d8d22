package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a PlanOptions and an OfferOptions pair; both are parceled with writeParcelable so either
 * may be null.
 */
public class OptionDetails implements Parcelable {
    private PlanOptions cardInfo;

    private OfferOptions bankInfo;
    public static final Parcelable.Creator<OptionDetails> CREATOR = new Parcelable.Creator<OptionDetails>() {

        // This simply calls our new constructor (typically private) and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public OptionDetails createFromParcel(Parcel in) {
            return new OptionDetails(in);
        }

        @Override
        public OptionDetails[] newArray(int size) {
            return new OptionDetails[size];
        }

    };

    // Simple constructor
    public OptionDetails() {
    }

    public PlanOptions getCardInfo() {
        return cardInfo;
    }

    public OfferOptions getBankInfo() {
        return bankInfo;
    }

    public void setCardInfo(PlanOptions cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setBankInfo(OfferOptions bankInfo) {
        this.bankInfo = bankInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // cardInfo is written first and bankInfo second; the Parcel constructor reads them in that
        // same order.
        dest.writeParcelable(cardInfo, flags);
        dest.writeParcelable(bankInfo, flags);

    }

    // Constructor that is called when reconstructing data from a parcel
    protected OptionDetails(Parcel in) {
        cardInfo = in.readParcelable(PlanOptions.class.getClassLoader());
        bankInfo = in.readParcelable(OfferOptions.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
