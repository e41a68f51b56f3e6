/*
 * Shared base for per-key-type serializers; each subclass supplies a serial name and a wrapping
 * factory, and both directions delegate byte encoding to ByteArrayBase64Serializer.
 */
package net.af0.where.e2ee

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Serializes key material as Base64 text and rebuilds the typed key via [wrap].
abstract class KeyBytesSerializer<T : KeyBytes>(name: String, internal val wrap: (ByteArray) -> T) : KSerializer<T> {
    /**
     * The key is declared a primitive string, so formats write it as one text value.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("net.af0.where.e2ee.$name", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: T) = ByteArrayBase64Serializer.serialize(encoder, value.bytes)
    /**
     * When wrap builds a new key, the KeyBytes size check rejects decoded bytes of the wrong
     * length.
     */
    override fun deserialize(decoder: Decoder): T = wrap(ByteArrayBase64Serializer.deserialize(decoder))
}
