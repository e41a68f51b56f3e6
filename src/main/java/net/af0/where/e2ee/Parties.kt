package net.af0.where.e2ee

/**
 * The local and remote fingerprints of a shared session, and the direction-specific routing tokens
 * and message AADs derived from them.
 */
class Parties(val local: Fingerprint, val remote: Fingerprint) {

    /** Routing token for our outbound messages. */
    fun sendToken(ikm: TokenSeed): SendToken = SendToken(deriveRoutingToken(ikm, local, remote))

    /** Routing token for the peer's inbound messages. */
    fun recvToken(ikm: TokenSeed): RecvToken = RecvToken(deriveRoutingToken(ikm, remote, local))

    /**
     * AAD for messages we *send*: our own fingerprint first, then the peer's — see
     * [buildMessageAad].
     */
    fun sendAad(counter: Long, dhPub: DhPublicKey, ackRemoteDhPub: DhPublicKey): ByteArray =
        buildMessageAad(local, remote, counter, dhPub, ackRemoteDhPub)

    /**
     * AAD for messages we *receive*: the peer's fingerprint first, then ours, matching the AAD the
     * peer computed when sending.
     */
    fun recvAad(counter: Long, dhPub: DhPublicKey, ackRemoteDhPub: DhPublicKey): ByteArray =
        buildMessageAad(remote, local, counter, dhPub, ackRemoteDhPub)

    /**
     * With the same seed, each side's sendToken equals the other side's recvToken, because the
     * fingerprint order is mirrored. The same holds for sendAad and recvAad. So both peers must
     * agree on which of them is Alice.
     */
    companion object {
        /** Builds the pair for the local side: Alice is local when [localIsAlice], otherwise Bob is. */
        fun of(localIsAlice: Boolean, aliceFp: Fingerprint, bobFp: Fingerprint): Parties =
            if (localIsAlice) Parties(aliceFp, bobFp) else Parties(bobFp, aliceFp)
    }
}
