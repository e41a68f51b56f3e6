/*
 * Lets kotlinx.serialization store a ByteArray field as one string rather than a number array,
 * using the padded standard alphabet in both directions.
 */
package net.af0.where.e2ee

import java.util.Base64
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Writes a byte array as standard Base64 text. */
object ByteArrayBase64Serializer : KSerializer<ByteArray> {
    override val descriptor = PrimitiveSerialDescriptor("net.af0.where.e2ee.Base64", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: ByteArray) =
        encoder.encodeString(Base64.getEncoder().encodeToString(value))

    /**
     * Text that isn't valid Base64 makes decode throw IllegalArgumentException.
     */
    override fun deserialize(decoder: Decoder): ByteArray = Base64.getDecoder().decode(decoder.decodeString())
}
