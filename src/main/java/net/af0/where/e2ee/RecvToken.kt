/*
 * A RoutingToken that is serialized through KeyBytesSerializer under the name "RecvToken".
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

@Serializable(with = RecvToken.Serializer::class)
class RecvToken(bytes: ByteArray) : RoutingToken(bytes) {
    object Serializer : KeyBytesSerializer<RecvToken>("RecvToken", ::RecvToken)

    /**
     * Copies the byte array, so the new token shares no storage with this one.
     */
    override fun copyOf() = RecvToken(bytes.copyOf())
}
