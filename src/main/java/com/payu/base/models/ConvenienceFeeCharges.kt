/*
 * Describes one convenience fee charge with its base fee and tax amount, and makes it Parcelable
 * so it can travel in Android bundles and intents. The parcel layout is two strings, then two
 * doubles, then one string.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

data class ConvenienceFeeCharges(
    val chargeUuid: String,
    val chargeName: String,
    val baseFee: Double,
    val taxAmount: Double,
    val ruleId: String,
) : Parcelable{
    /**
     * Reads the fields in exactly the order writeToParcel writes them, and a null string is read
     * back as an empty one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString() ?: "",
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(chargeUuid)
        parcel.writeString(chargeName)
        parcel.writeDouble(baseFee)
        parcel.writeDouble(taxAmount)
        parcel.writeString(ruleId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR so the Android runtime can find it and rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ConvenienceFeeCharges> {
        override fun createFromParcel(parcel: Parcel): ConvenienceFeeCharges {
            return ConvenienceFeeCharges(parcel)
        }

        override fun newArray(size: Int): Array<ConvenienceFeeCharges?> {
            return arrayOfNulls(size)
        }
    }
}
