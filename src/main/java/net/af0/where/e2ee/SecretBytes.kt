/*
 * Keeps secret key bytes out of ordinary equality and printing: comparison is by concrete type and
 * constant-time content, and the string form shows only the size.
 */
package net.af0.where.e2ee

/**
 * Secret key material: equal only to the same type with the same bytes, compared in constant time,
 * and never printed.
 */
sealed class SecretBytes(bytes: ByteArray, expectedSize: Int) : KeyBytes(bytes, expectedSize) {
    fun constantTimeEquals(other: SecretBytes): Boolean = constantTimeEquals(bytes, other.bytes)

    /**
     * The class check makes a RootKey and a ChainKey holding the same bytes unequal.
     */
    override fun equals(other: Any?): Boolean =
        other is SecretBytes && other::class == this::class && constantTimeEquals(other)

    /**
     * Includes the class so that hashCode agrees with equals.
     */
    override fun hashCode(): Int = 31 * this::class.hashCode() + bytes.contentHashCode()

    /**
     * For example, a root key prints as "RootKey(32 bytes)".
     */
    override fun toString(): String = "${this::class.simpleName}(${bytes.size} bytes)"
}

/** Overwrites [bytes] with zeros. */
fun zeroize(bytes: ByteArray) = bytes.fill(0)
