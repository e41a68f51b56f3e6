package net.af0.where.e2ee

/** 12-byte AEAD nonce for one E2EE message. */
class MessageNonce(bytes: ByteArray) : SecretBytes(bytes, MESSAGE_NONCE_SIZE) {
    /**
     * Rebuilt as a MessageNonce over a separate array, so the copy keeps its type.
     */
    override fun copyOf() = MessageNonce(bytes.copyOf())
}
