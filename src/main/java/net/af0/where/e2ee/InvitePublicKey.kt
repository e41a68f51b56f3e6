/*
 * Wraps invite public key bytes, with 32 passed to PublicBytes as the size. copyOf and
 * toDhPublicKey each build a new key over a fresh copy of the bytes.
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

@Serializable(with = InvitePublicKey.Serializer::class)
class InvitePublicKey internal constructor(bytes: ByteArray) : PublicBytes(bytes, 32) {
    override fun copyOf() = InvitePublicKey(bytes.copyOf())

    internal fun toDhPublicKey(): DhPublicKey = DhPublicKey(bytes.copyOf())

    object Serializer : KeyBytesSerializer<InvitePublicKey>("InvitePublicKey", ::InvitePublicKey)
}
