/*
 * Holds private and public keys as raw byte arrays.
 */
package net.af0.where.e2ee

data class RawKeyPair(val priv: ByteArray, val pub: ByteArray) {

    override fun equals(other: Any?): Boolean {
        // The private key is compared in constant time, and the public key with contentEquals.
        return other is RawKeyPair &&
            constantTimeEquals(priv, other.priv) &&
            pub.contentEquals(other.pub)
    }

    override fun hashCode(): Int {
        var result = priv.contentHashCode()
        result = 31 * result + pub.contentHashCode()
        return result
    }
}
