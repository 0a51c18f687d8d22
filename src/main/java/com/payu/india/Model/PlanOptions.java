package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class contains the list of offers that are cardspecific available for the particular url at the time of launch.
 */
public class PlanOptions implements Parcelable {

    /**
     * Gets list.
     *
     * @return the list
     */
    public ArrayList getOfferList() {
        return offerList;
    }

    public ArrayList getCardBins() {
        return cardBins;
    }

    public void setOfferList(ArrayList offerList) {
        this.offerList = offerList;
    }

    public void setCardBins(ArrayList cardBins) {
        this.cardBins = cardBins;
    }

    public ArrayList offerList;
    public ArrayList cardBins;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method stores the values to be sent to the activity/fragment.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both lists are written as typed lists and read back through the LineItem creator, so
        // elements must be LineItem.
        dest.writeTypedList(offerList);
        dest.writeTypedList(cardBins);
    }

    /**
     * Reads offerList then cardBins, the same order writeToParcel uses.
     */
    public PlanOptions(Parcel in) {
        offerList = in.createTypedArrayList(LineItem.CREATOR);
        cardBins = in.createTypedArrayList(LineItem.CREATOR);
    }

    public PlanOptions(){

    }

    public static final Creator<PlanOptions> CREATOR = new Creator<PlanOptions>() {
        @Override
        public PlanOptions createFromParcel(Parcel in) {
            return new PlanOptions(in);
        }

        @Override
        public PlanOptions[] newArray(int size) {
            return new PlanOptions[size];
        }
    };
}
