/*
 * Holds the persistent double-ratchet state and the key-derivation steps that move it. ratchetStep
 * mixes a DH output into the root key, and chainStep advances a chain by one message. sendStep and
 * recvStep build on ratchetStep: each rotates its direction's routing token through tokenSeed of
 * the new root. The state is immutable, and every step returns a copy. Helpers encode counters as
 * 8-byte big-endian values, build message AAD, and derive a 60-byte safety number printed as
 * twelve five-digit groups.
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

/** Where a message of a given send sequence number goes. */
class Transport(val token: SendToken)

/** A message key kept for a message that has not arrived yet: key (32 bytes) then nonce (12). */
@Serializable
data class SkippedKey(
    val headerKey: HeaderKey,
    val seq: Long,
    @Serializable(with = ByteArrayBase64Serializer::class) val keyAndNonce: ByteArray,
    val createdAtMs: Long,
)

/**
 * Double-ratchet session with header encryption. Each side's DH ratchet step rotates the routing
 * tokens: the first message of a new send chain still goes to [prevSendToken], the mailbox the
 * peer polls; it tells the peer the new root key, from which the peer follows to [sendToken].
 */
@Serializable
data class SessionState(
    val aliceFp: Fingerprint,
    val bobFp: Fingerprint,
    val aliceEkPub: DhPublicKey,
    val bobEkPub: DhPublicKey,
    val isAlice: Boolean,
    val rootKey: RootKey,
    val dhPriv: DhPrivateKey,
    val dhPub: DhPublicKey,
    val remoteDhPub: DhPublicKey,
    val sendChainKey: ChainKey?,
    val recvChainKey: ChainKey?,
    @Serializable(with = HeaderKey.NullableSerializer::class) val sendHeaderKey: HeaderKey?,
    val nextSendHeaderKey: HeaderKey,
    @Serializable(with = HeaderKey.NullableSerializer::class) val recvHeaderKey: HeaderKey?,
    val nextRecvHeaderKey: HeaderKey,
    val sendToken: SendToken,
    val prevSendToken: SendToken,
    val recvToken: RecvToken,
    val sendSeq: Long = 0,
    val recvSeq: Long = 0,
    val pn: Long = 0,
    val skipped: List<SkippedKey> = emptyList(),
) {
    /**
     * Rebuilt on each access from isAlice and the two fingerprints, so it is not stored with the
     * state.
     */
    val parties: Parties get() = Parties.of(isAlice, aliceFp, bobFp)

    /** Sequence 1, the first message of a send chain, goes to the previous mailbox. */
    fun transportFor(seq: Long): Transport = Transport(if (seq <= 1L) prevSendToken else sendToken)
}

/** Root KDF: the new root, chain and next header key from a DH output. */
internal fun ratchetStep(rootKey: RootKey, priv: DhPrivateKey, remote: DhPublicKey): RatchetStep {
    val ss = priv.dh(remote)
    try {
        // A low-order remote key gives an all-zero output and ends the step with
        // AuthenticationException.
        KeyExchange.requireNonZeroSharedSecret(ss)
        // Mixes the DH output with the current root under Label.ROOT. The next root therefore
        // depends on every earlier step.
        val out = hkdf(Label.ROOT, ss.bytes, rootKey.bytes, 3 * KEY_SIZE)
        return RatchetStep(
            RootKey(out.copyOfRange(0, 32)),
            ChainKey(out.copyOfRange(32, 64)),
            HeaderKey(out.copyOfRange(64, 96)),
        )
    } finally {
        // The DH output is zeroized whether the step returns or throws.
        ss.zeroize()
    }
}

/** Chain KDF: the next chain key and this message's key and nonce. */
internal fun chainStep(chainKey: ChainKey): Triple<ChainKey, MessageKey, MessageNonce> {
    // The chain key is the only input, so the same chain key always yields the same triple. The
    // caller must store the returned chain key to move on.
    val out = hkdf(Label.CHAIN, chainKey.bytes, ByteArray(0), 2 * KEY_SIZE + MESSAGE_NONCE_SIZE)
    return Triple(
        ChainKey(out.copyOfRange(0, 32)),
        MessageKey(out.copyOfRange(32, 64)),
        MessageNonce(out.copyOfRange(64, 64 + MESSAGE_NONCE_SIZE)),
    )
}

/**
 * Every ratchet step changes the root key, so it also changes the seed and both routing tokens.
 */
internal fun tokenSeed(rootKey: RootKey): TokenSeed = TokenSeed(hkdf(Label.TOKEN_SEED, rootKey.bytes, ByteArray(0), KEY_SIZE))

/** The token for messages from [from] to [to]; the order of the fingerprints gives the direction. */
fun deriveRoutingToken(seed: TokenSeed, from: Fingerprint, to: Fingerprint): ByteArray =
    hkdf(Label.ROUTING_TOKEN, seed.bytes, from.bytes + to.bytes, ROUTING_TOKEN_SIZE)

/**
 * The layout is a fixed ASCII prefix, sender then recipient fingerprint, the 8-byte counter, then
 * the two DH keys. Swapping either pair of arguments changes the bytes.
 */
fun buildMessageAad(
    sender: Fingerprint,
    recipient: Fingerprint,
    counter: Long,
    dhPub: DhPublicKey,
    ackRemoteDhPub: DhPublicKey,
): ByteArray =
    "where-v1-msg".encodeToByteArray() + sender.bytes + recipient.bytes + longToBytes(counter) +
        dhPub.bytes + ackRemoteDhPub.bytes

/**
 * Big-endian, most significant byte first. For example, 258 becomes 00 00 00 00 00 00 01 02, and
 * negative values keep their two's-complement bytes.
 */
internal fun longToBytes(v: Long): ByteArray = ByteArray(8) { (v ushr (56 - 8 * it)).toByte() }

/**
 * The inverse of longToBytes; it reads b[off] through b[off + 7], so it needs off + 8 <= b.size.
 */
internal fun bytesToLong(b: ByteArray, off: Int): Long =
    (0 until 8).fold(0L) { acc, i -> (acc shl 8) or (b[off + i].toLong() and 0xff) }

/** Sending DH ratchet step: a fresh key pair, a new send chain, and the send token rotates. */
internal fun SessionState.sendStep(rng: Rng): SessionState {
    // Each sending step uses a new key pair against the peer's current key.
    val pair = rng.x25519KeyPair()
    val priv = DhPrivateKey(pair.priv)
    val step = ratchetStep(rootKey, priv, remoteDhPub)
    // pn records the length of the chain being closed, and sendSeq restarts so the next message is
    // seq 1. The old sendToken becomes prevSendToken, so transportFor sends that first message to
    // the mailbox the peer still polls. Header keys lag one step: the send header key becomes the
    // one derived at the previous step.
    return copy(
        rootKey = step.newRootKey,
        dhPriv = priv,
        dhPub = DhPublicKey(pair.pub),
        sendChainKey = step.newChainKey,
        sendHeaderKey = nextSendHeaderKey,
        nextSendHeaderKey = step.newHeaderKey,
        pn = sendSeq,
        sendSeq = 0,
        prevSendToken = sendToken,
        sendToken = parties.sendToken(tokenSeed(step.newRootKey)),
    )
}

/** Receiving DH ratchet step on the peer's new [remote] key; the receive token rotates. */
internal fun SessionState.recvStep(remote: DhPublicKey): SessionState {
    // Uses this side's current private key against the peer's new key, so it matches the DH the
    // peer did in its sendStep.
    val step = ratchetStep(rootKey, dhPriv, remote)
    // Only the receive side and remoteDhPub change. The next sendStep therefore does its DH
    // against this new peer key.
    return copy(
        rootKey = step.newRootKey,
        remoteDhPub = remote,
        recvChainKey = step.newChainKey,
        recvHeaderKey = nextRecvHeaderKey,
        nextRecvHeaderKey = step.newHeaderKey,
        recvSeq = 0,
        recvToken = parties.recvToken(tokenSeed(step.newRootKey)),
    )
}

/** 60-digit safety number over both invite keys, the same on both sides. */
fun safetyNumber(aliceEkPub: DhPublicKey, bobEkPub: DhPublicKey): ByteArray =
    hkdf(Label.SAFETY_NUMBER, aliceEkPub.bytes + bobEkPub.bytes, ByteArray(0), 60)

/** Twelve groups of five digits, each from five bytes. */
fun formatSafetyNumber(bytes: ByteArray): String =
    (0 until bytes.size / 5).joinToString(" ") { g ->
        val v = (0 until 5).fold(0L) { acc, i -> (acc shl 8) or (bytes[g * 5 + i].toLong() and 0xff) }
        (v % 100000).toString().padStart(5, '0')
    }
