/*
 * Holds the first key-exchange message, made of a protocol version and three byte arrays that are
 * serialized as Base64. Equality and hashing compare the arrays by content.
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

/** First message of the key exchange. */
@Serializable
data class KeyExchangeInitMessage(
    val protocolVersion: Int = 1,
    @Serializable(with = ByteArrayBase64Serializer::class) val ekPub: ByteArray,
    @Serializable(with = ByteArrayBase64Serializer::class) val keyConfirmation: ByteArray,
    @Serializable(with = ByteArrayBase64Serializer::class) val encryptedName: ByteArray,
) {
    // Arrays are compared by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        // Null or any other type is unequal. The is-check also smart-casts other for the
        // comparisons below.
        if (other !is KeyExchangeInitMessage) return false
        // Versions must match and each array must hold the same bytes in the same order.
        return protocolVersion == other.protocolVersion &&
            ekPub.contentEquals(other.ekPub) &&
            keyConfirmation.contentEquals(other.keyConfirmation) &&
            encryptedName.contentEquals(other.encryptedName)
    }

    /**
     * Hashes only the version and ekPub contents; version 1 gives 31 plus ekPub's content hash.
     * Messages that are equal share both values, so they get equal hashes.
     */
    override fun hashCode(): Int = protocolVersion * 31 + ekPub.contentHashCode()
}
