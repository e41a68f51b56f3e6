package net.af0.where.e2ee

// Public key material; equal when of the same concrete type with the same bytes.
sealed class PublicBytes(bytes: ByteArray, expectedSize: Int) : KeyBytes(bytes, expectedSize) {
    override fun equals(other: Any?): Boolean =
        other is PublicBytes &&
            other::class == this::class &&
            bytes.contentEquals(other.bytes)

    override fun hashCode(): Int {
        // Mixes in the class, matching equals, which rejects different concrete types.
        var hash = this::class.hashCode()
        hash = 31 * hash + bytes.contentHashCode()
        return hash
    }

    /**
     * Returns a copy, so callers cannot change the held bytes.
     */
    fun toByteArray(): ByteArray = bytes.copyOf()

    fun toHex(): String = bytes.toHex()

    override fun toString(): String = "${this::class.simpleName}(${bytes.size} bytes)"
}
