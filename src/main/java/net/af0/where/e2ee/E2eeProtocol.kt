/*
 * Decrypts polled mailbox messages against a double-ratchet session whose state is an immutable
 * SessionState, copied on every step. A caller sorts a batch with decryptAndSort and passes it to
 * decryptBatch, which runs receive on each message in order, threads the resulting state through,
 * and counts the outcomes. receive tries stored skipped keys first, then the current receive
 * chain, then the next header key, which triggers a DH ratchet step. skipTo stores keys for gaps
 * so that later out-of-order messages can still open. Because headers are sealed, a message's
 * chain and position are only known once some header key opens it.
 */
package net.af0.where.e2ee

/** Receiving side of the ratchet: a polled batch in, the delivered plaintexts and new state out. */
object E2eeProtocol {

    /**
     * The header plaintext holds a 32-byte dhPub, a 32-byte ackDhPub, then pn at offset 64 and seq
     * at offset 72; receive treats pn as the last sequence number of the chain that came before.
     */
    class Header(val dhPub: DhPublicKey, val ackDhPub: DhPublicKey, val pn: Long, val seq: Long)

    /**
     * processedIds covers delivered, undeliverable and rejected messages, and replayed ones are
     * listed apart; silentDrops counts messages beyond the per-poll limit.
     */
    class BatchResult(
        val finalSession: SessionState,
        val delivered: List<MessagePlaintext>,
        val processedIds: List<String>,
        val replayedIds: List<String>,
        val anySuccess: Boolean,
        val anyAuthenticated: Boolean,
        val anyReplay: Boolean,
        val softFailCount: Int,
        val hardFailCount: Int,
        val silentDrops: Int,
    )

    /**
     * Returns null for a missing key, a failed open, or a plaintext that is not HEADER_SIZE long,
     * so callers can try keys one after another.
     */
    private fun openHeader(key: HeaderKey?, sealed: ByteArray): Header? {
        if (key == null) return null
        val h = try {
            openRandomNonce(key, sealed, ByteArray(0))
        } catch (e: Exception) {
            return null
        }
        if (h.size != Session.HEADER_SIZE) return null
        return Header(DhPublicKey(h.copyOfRange(0, 32)), DhPublicKey(h.copyOfRange(32, 64)), bytesToLong(h, 64), bytesToLong(h, 72))
    }

    /**
     * Orders a batch for decryption, newest first: the peer's next chain, then the current receive
     * chain, then messages of older chains (skipped keys), each by falling sequence number;
     * unreadable ones last. Older messages then open with the keys the newer ones skipped.
     */
    fun decryptAndSort(state: SessionState, payloads: List<EncryptedMessagePayload>): List<EncryptedMessagePayload> =
        payloads.map { it to rank(state, it) }
            .sortedWith(compareByDescending<Pair<EncryptedMessagePayload, Pair<Int, Long>>> { it.second.first }.thenByDescending { it.second.second })
            .map { it.first }

    /**
     * Ranks 2 for the next header key, 1 for the current one, 0 for any skipped key and -1 when
     * none opens, with seq as the tiebreak. For example, current-chain seqs 5 and 7 plus a
     * next-chain seq 1 sort as (2,1), (1,7), (1,5).
     */
    private fun rank(state: SessionState, p: EncryptedMessagePayload): Pair<Int, Long> {
        openHeader(state.nextRecvHeaderKey, p.header)?.let { return 2 to it.seq }
        openHeader(state.recvHeaderKey, p.header)?.let { return 1 to it.seq }
        for (hk in state.skipped.map { it.headerKey }.distinct()) openHeader(hk, p.header)?.let { return 0 to it.seq }
        return -1 to 0L
    }

    fun decryptBatch(
        state: SessionState,
        total: Int,
        ordered: List<EncryptedMessagePayload>,
        nowMs: Long,
        rng: Rng,
    ): BatchResult {
        // Skipped keys older than MAX_KEY_AGE_MS are dropped.
        var session = state.copy(skipped = state.skipped.filter { nowMs - it.createdAtMs <= ProtocolConstantsKt.MAX_KEY_AGE_MS })
        // Keeps the original state object when no key expired, so an unchanged session stays the
        // same instance.
        if (session.skipped.size == state.skipped.size) session = state
        val delivered = ArrayList<MessagePlaintext>()
        val processed = ArrayList<String>()
        val replayed = ArrayList<String>()
        var authenticated = false
        var soft = 0
        var hard = 0
        // Messages over the per-poll limit stay unacked for the next poll.
        val limit = ProtocolConstantsKt.MAX_MESSAGES_PER_POLL
        // If the limit were 50 and total were 60, only the first 50 sorted messages would be tried
        // and silentDrops would be 10.
        for (p in ordered.take(limit)) {
            when (val r = receive(session, p, nowMs, rng)) {
                is ReceivedMessage.Delivered -> {
                    session = r.state
                    delivered += r.plaintext
                    processed += p.msgId
                    authenticated = true
                }
                is ReceivedMessage.Undeliverable -> {
                    // An undeliverable message still moves the state on, because its key is spent,
                    // and it counts as both processed and authenticated.
                    session = r.state
                    processed += p.msgId
                    authenticated = true
                    soft++
                }
                is ReceivedMessage.Replay -> replayed += p.msgId
                is ReceivedMessage.Rejected -> {
                    // A rejected message leaves the state as it was but is still listed as
                    // processed, unlike a replay.
                    processed += p.msgId
                    hard++
                }
            }
        }
        return BatchResult(
            finalSession = session,
            delivered = delivered,
            processedIds = processed,
            replayedIds = replayed,
            anySuccess = delivered.isNotEmpty(),
            anyAuthenticated = authenticated,
            anyReplay = replayed.isNotEmpty(),
            softFailCount = soft,
            hardFailCount = hard,
            silentDrops = maxOf(0, total - limit),
        )
    }

    /** Decrypts one message against [state]; the state is never changed by a failed message. */
    fun receive(state: SessionState, p: EncryptedMessagePayload, nowMs: Long, rng: Rng): ReceivedMessage {
        // A version above SUPPORTED_MAX_VERSION is rejected before any key is tried.
        if (p.v > ProtocolConstantsKt.SUPPORTED_MAX_VERSION) {
            return ReceivedMessage.Rejected(ProtocolVersionException("unsupported protocol version ${p.v}"))
        }
        return try {
            // A message matching a stored (header key, seq) pair uses that key, and the key is
            // removed from the returned state so it opens only once.
            for (hk in state.skipped.map { it.headerKey }.distinct()) {
                val h = openHeader(hk, p.header) ?: continue
                val k = state.skipped.firstOrNull { it.headerKey == hk && it.seq == h.seq } ?: continue
                val key = MessageKey(k.keyAndNonce.copyOfRange(0, KEY_SIZE))
                val nonce = MessageNonce(k.keyAndNonce.copyOfRange(KEY_SIZE, KEY_SIZE + MESSAGE_NONCE_SIZE))
                return open(state.copy(skipped = state.skipped - k), h, p, key, nonce)
            }
            var s = state
            var h = openHeader(state.recvHeaderKey, p.header)
            if (h != null) {
                // Reaching this point means no stored key matched, so a seq at or below recvSeq on
                // the current chain counts as a replay.
                if (h.seq <= state.recvSeq) return ReceivedMessage.Replay(ReplayException("message ${h.seq} already received"))
            } else {
                // A header under the next header key starts the peer's new chain: DH ratchet.
                h = openHeader(state.nextRecvHeaderKey, p.header)
                    ?: return ReceivedMessage.Rejected(AuthenticationException("header did not authenticate"))
                // Before ratcheting, keys up to pn on the old chain are stored; recvStep then
                // derives the new receive chain from the peer's dhPub, and sendStep, given rng,
                // moves the send side on.
                s = skipTo(s, h.pn, nowMs).recvStep(h.dhPub).sendStep(rng)
            }
            // For example, recvSeq 3 and seq 6 store keys 4 and 5, and chainStep below then
            // derives the key for 6.
            s = skipTo(s, h.seq - 1, nowMs)
            val (nextChainKey, key, nonce) = chainStep(checkNotNull(s.recvChainKey))
            // recvSeq becomes h.seq only in the state handed to open; if a CryptoException is
            // thrown, the catch returns Rejected and the caller keeps its earlier state.
            open(s.copy(recvChainKey = nextChainKey, recvSeq = h.seq), h, p, key, nonce)
        } catch (e: CryptoException) {
            ReceivedMessage.Rejected(e)
        }
    }

    private fun open(s: SessionState, h: Header, p: EncryptedMessagePayload, key: MessageKey, nonce: MessageNonce): ReceivedMessage {
        // The AAD binds the session's receive parameters together with the sealed header bytes, so
        // a body can't be paired with another header.
        val aad = s.parties.recvAad(h.seq, h.dhPub, h.ackDhPub) + p.header
        val body = openMessage(key, nonce, p.ct, aad)
        return try {
            // The body is unpadded, decoded as UTF-8 text and parsed as MessagePlaintext JSON.
            ReceivedMessage.Delivered(s, mailboxJson.decodeFromString(MessagePlaintext.serializer(), Session.unpad(body).decodeToString()))
        } catch (e: Exception) {
            // Authenticated, so its key is spent, but its content is unreadable.
            ReceivedMessage.Undeliverable(s, e)
        }
    }

    /** Stores the message keys of the current receive chain up to [until]; at most MAX_SKIPPED_KEYS. */
    private fun skipTo(state: SessionState, until: Long, nowMs: Long): SessionState {
        var chainKey = state.recvChainKey ?: return state
        val headerKey = state.recvHeaderKey ?: return state
        // The gap check runs before the until <= recvSeq check but only fires for forward gaps.
        // For example, if the limit were 1000, recvSeq 10 with until 1011 would throw.
        if (until - state.recvSeq > ProtocolConstantsKt.MAX_SKIPPED_KEYS) {
            throw ProtocolGapException("${until - state.recvSeq} skipped messages")
        }
        if (until <= state.recvSeq) return state
        val added = ArrayList<SkippedKey>()
        for (seq in state.recvSeq + 1..until) {
            val (next, key, nonce) = chainStep(chainKey)
            added += SkippedKey(headerKey, seq, key.bytes + nonce.bytes, nowMs)
            chainKey = next
        }
        // takeLast keeps the newest MAX_SKIPPED_KEYS keys, dropping the oldest when the store
        // overflows.
        return state.copy(
            recvChainKey = chainKey,
            recvSeq = until,
            skipped = (state.skipped + added).takeLast(ProtocolConstantsKt.MAX_SKIPPED_KEYS),
        )
    }
}
