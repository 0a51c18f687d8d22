/*
 * Holds one fee combination and its list of ConvenienceFeeCharges. It is parcelled as two strings,
 * a count, and then each charge written inline.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

data class FeeCombinations(
    val combinationUUID: String,
    val requestUuid: String,
    val convenienceFeeCharges: ArrayList<ConvenienceFeeCharges>,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        arrayListOf<ConvenienceFeeCharges>().apply {
            // The count written by writeToParcel sets how many charges are read: a count of 2
            // reads two blocks of string, string, double, double, string, and 0 leaves the list
            // empty.
            val size = parcel.readInt()
            repeat(size) {
                add(ConvenienceFeeCharges(parcel))
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(combinationUUID)
        parcel.writeString(requestUuid)
        parcel.writeInt(convenienceFeeCharges.size)
        // Each charge writes itself straight into this parcel with no type marker, so the
        // constructor above reads it back by calling the ConvenienceFeeCharges parcel constructor
        // directly.
        convenienceFeeCharges.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeeCombinations> {
        override fun createFromParcel(parcel: Parcel): FeeCombinations {
            return FeeCombinations(parcel)
        }

        override fun newArray(size: Int): Array<FeeCombinations?> {
            return arrayOfNulls(size)
        }
    }
}
