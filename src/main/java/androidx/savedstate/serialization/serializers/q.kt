/*
 * Stores a SparseArray of Parcelable values only through the savedstate encoder and decoder. It
 * hands the whole array to SavedStateWriter or SavedStateReader under the current key rather than
 * encoding elements one by one. Any other Encoder or Decoder causes an IllegalArgumentException
 * that names the descriptor's serial name.
 */
package androidx.savedstate.serialization.serializers

import android.os.Parcelable
import android.util.SparseArray
import androidx.savedstate.SavedStateReader
import androidx.savedstate.SavedStateWriter
import androidx.savedstate.serialization.SavedStateDecoder
import androidx.savedstate.serialization.SavedStateEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A [KSerializer] for [SparseArray] when contains type inherited from [Parcelable].
 */
public object q : KSerializer<SparseArray<Parcelable>> {
    /**
     * A class descriptor with no elements, because the array is written as one value; its serial
     * name appears in the error messages below.
     */
    private val DESCRIPTOR: SerialDescriptor =
        buildClassSerialDescriptor("android.util.SparseArray<android.os.Parcelable>")

    override val descriptor: SerialDescriptor
        get() = DESCRIPTOR

    /**
     * Reading goes by Parcelable::class, so the values come back typed only as Parcelable.
     */
    override fun deserialize(decoder: Decoder): SparseArray<Parcelable> =
        when (decoder) {
            is SavedStateDecoder ->
                SavedStateReader(decoder.savedState).getSparseParcelableArray(decoder.key, Parcelable::class)
            else -> throw IllegalArgumentException(decoderErrorMessage(descriptor.serialName, decoder))
        }

    override fun serialize(encoder: Encoder, value: SparseArray<Parcelable>) =
        when (encoder) {
            is SavedStateEncoder ->
                SavedStateWriter(encoder.savedState).putSparseParcelableArray(encoder.key, value)
            else -> throw IllegalArgumentException(encoderErrorMessage(descriptor.serialName, encoder))
        }
}
