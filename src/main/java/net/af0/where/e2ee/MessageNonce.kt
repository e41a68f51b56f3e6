package net.af0.where.e2ee

/** 12-byte AEAD nonce for one E2EE message. */
class MessageNonce(bytes: ByteArray) : SecretBytes(bytes, 12) {
    /**
     * Rebuilt as a MessageNonce over a separate array, so the copy keeps its type.
     */
    override fun copyOf() = MessageNonce(bytes.copyOf())
}
