package net.af0.where.e2ee

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Maps the `empty byte string → null` sentinel used for optional key-exchange fields:
 *  `null` is written as an empty byte array, and an empty byte array is read back as `null`. */
abstract class EmptyAsNullSerializer<T : KeyBytes>(
    private val inner: KeyBytesSerializer<T>,
) : KSerializer<T?> {
    /**
     * Nullable descriptor, yet null is written as an empty byte string rather than an encoded
     * null.
     */
    override val descriptor: SerialDescriptor = inner.descriptor.nullable
    override fun serialize(encoder: Encoder, value: T?) {
        if (value == null) ByteArrayBase64Serializer.serialize(encoder, ByteArray(0))
        else inner.serialize(encoder, value)
    }
    override fun deserialize(decoder: Decoder): T? {
        val bytes = ByteArrayBase64Serializer.deserialize(decoder)
        // An empty byte string always decodes to null, so a non-null key with empty bytes cannot
        // round-trip.
        return if (bytes.isEmpty()) null else inner.wrap(bytes)
    }
}
