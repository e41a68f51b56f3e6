package net.af0.where.e2ee

/** A [RandomNonceKey] used for names. */
class NameKey(bytes: ByteArray) : RandomNonceKey(bytes) {
    /**
     * Rebuilt as a NameKey over a separate array, so the copy keeps its type.
     */
    override fun copyOf() = NameKey(bytes.copyOf())
}
