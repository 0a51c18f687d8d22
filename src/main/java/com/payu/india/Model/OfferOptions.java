package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class stores the Discount and Emi options.
 */


public class OfferOptions implements Parcelable {

    /**
     * Gets discounts.
     *
     * @return the discounts
     */
    public ArrayList getDiscounts() {
        return discounts;
    }

    /**
     * Gets emi plans.
     *
     * @return the emi plans
     */
    public ArrayList getEmiPlans() {
        return emiPlans;
    }

    /**
     * Sets discounts.
     *
     * @param toSet the to set
     */
    public void setDiscounts(ArrayList toSet) {
        discounts = toSet;
    }

    /**
     * Sets emi plans.
     *
     * @param toSet the to set
     */
    public void setEmiPlans(ArrayList toSet) {
        emiPlans = toSet;
    }

    /**
     * ArrayList to store the list of discount offers.
     */
    public ArrayList discounts;

    /**
     * ArrayList to store the list of EMI Plans.
     */
    public ArrayList emiPlans;

    // Parcelling part

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the stored variable to be sent to the fragment/activity.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both lists are written as typed lists and read back through the LineItem creator, so
        // elements must be LineItem.
        dest.writeTypedList(discounts);
        dest.writeTypedList(emiPlans);
    }

    /**
     * Reads discounts then emiPlans, matching the write order.
     */
    public OfferOptions(Parcel in) {
        discounts = in.createTypedArrayList(LineItem.CREATOR);
        emiPlans = in.createTypedArrayList(LineItem.CREATOR);
    }

    public OfferOptions(){

    }

    /**
     * Creates an object of OfferOptions, to be sent to the fragment/activity.
     */
    public static final Creator<OfferOptions> CREATOR = new Creator<OfferOptions>() {
        @Override
        public OfferOptions createFromParcel(Parcel in) {
            return new OfferOptions(in);
        }

        @Override
        public OfferOptions[] newArray(int size) {
            return new OfferOptions[size];
        }
    };
}
