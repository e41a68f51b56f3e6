/*
 * Encrypts one outgoing ratchet message from a session state and returns the next state, the
 * payload and the token to post it to. The caller must keep the returned state. Encrypting again
 * from the old state repeats the sequence number and the message key.
 */
package net.af0.where.e2ee

/** Sending side of the ratchet. */
object Session {
    /** Header plaintext: sender DH key, the receiver's DH key it has seen, pn, seq. */
    internal const val HEADER_SIZE = 2 * KEY_SIZE + 16

    /**
     * The state must already have a send chain and a send header key. Alice has both after the
     * sendStep in aliceProcessInit, and Bob has them from bobProcessQr.
     */
    fun encryptMessage(state: SessionState, payload: MessagePlaintext, rng: Rng): OutgoingMessage {
        val chainKey = checkNotNull(state.sendChainKey) { "no send chain" }
        val headerKey = checkNotNull(state.sendHeaderKey) { "no send header key" }
        val (nextChainKey, messageKey, nonce) = chainStep(chainKey)
        val seq = state.sendSeq + 1
        // The header is the sender's DH key, the peer's DH key, then pn and seq as 8-byte
        // big-endian values, which is HEADER_SIZE bytes.
        val header = state.dhPub.bytes + state.remoteDhPub.bytes + longToBytes(state.pn) + longToBytes(seq)
        val sealedHeader = sealRandomNonce(headerKey, header, ByteArray(0), rng)
        // The sealed header is appended to the AAD, so the body fails to open if it is paired with
        // any other header.
        val aad = state.parties.sendAad(seq, state.dhPub, state.remoteDhPub) + sealedHeader
        val body = pad(mailboxJson.encodeToString(MessagePlaintext.serializer(), payload).encodeToByteArray())
        val ct = sealMessage(messageKey, nonce, body, aad)
        val next = state.copy(sendChainKey = nextChainKey, sendSeq = seq)
        return OutgoingMessage(
            next,
            EncryptedMessagePayload(ProtocolConstantsKt.PROTOCOL_VERSION, sealedHeader, ct),
            next.transportFor(seq).token,
        )
    }

    /** ISO/IEC 7816-4 padding to a multiple of PADDING_SIZE, so lengths do not tell payloads apart. */
    internal fun pad(data: ByteArray): ByteArray {
        // The 0x80 marker always needs a byte. For example, data of exactly 2 * PADDING_SIZE bytes
        // grows to 3 * PADDING_SIZE.
        val size = (data.size / ProtocolConstantsKt.PADDING_SIZE + 1) * ProtocolConstantsKt.PADDING_SIZE
        return data.copyOf(size).also { it[data.size] = 0x80.toByte() }
    }

    internal fun unpad(data: ByteArray): ByteArray {
        // The last nonzero byte must be the 0x80 marker; all zeros, or any other last byte,
        // throws.
        val end = data.indexOfLast { it != 0.toByte() }
        if (end < 0 || data[end] != 0x80.toByte()) throw ProtocolException("bad padding")
        return data.copyOfRange(0, end)
    }
}
