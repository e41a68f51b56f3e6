package net.af0.where.e2ee

/**
 * AEAD key for one E2EE message. Each message has its own key, so this key is never reused.
 * [consume] gives short-lived access to the key bytes and then zeroizes the backing array.
 */
class MessageKey(bytes: ByteArray) : SecretBytes(bytes, KEY_SIZE) {
    /**
     * Starts false, and a copy gets its own flag set to false.
     */
    private var consumed = false

    /**
     * The copy has its own array and flag, so consuming one leaves the other usable.
     */
    override fun copyOf() = MessageKey(bytes.copyOf())

    /**
     * Runs [block] with the key bytes, then [zeroize]s the backing array. Throws
     * [IllegalStateException] if called a second time (each [MessageKey] is single-use).
     */
    internal fun <T> consume(block: (ByteArray) -> T): T {
        // Marked used before the block runs, so a block that throws still counts as the single
        // use.
        check(!consumed) { "message key already used" }
        consumed = true
        return try {
            block(bytes)
        } finally {
            // Runs even when the block throws.
            zeroize()
        }
    }
}
