package net.af0.where.e2ee

object ProtocolCore {

    /**
     * Inputs the shell hands to the core: the outside world answering a
     * request, or explicit user/lifecycle intent.
     */
    sealed class Event {
        data class CreateInvite(val suggestedName: String) : Event()
        data class ScanQr(val qr: QrPayload, val suggestedName: String) : Event()
        data class ProcessInit(val init: KeyExchangeInitPayload) : Event()
        data class Send(val payload: MessagePlaintext) : Event()
        data class Receive(
            val mailbox: String,
            val messages: List<MailboxPayload>,
        ) : Event()
    }

    sealed class State {
        data object Idle : State()

        data class Inviting(
            val qr: QrPayload,
            val priv: DhPrivateKey,
        ) : State()

        data class Paired(val session: SessionState) : State()
    }

    /**
     * Everything the core wants the shell to do.
     */
    sealed class Effect {
        data class Put(val mailbox: String, val payload: MailboxPayload) : Effect()

        /**
         * Drop a not-yet-sent Put whose mailbox the core has retired after a
         * DH ratchet.
         */
        data class CancelPut(val mailbox: String) : Effect()

        /**
         * Acknowledge the given message ids in [mailbox].
         */
        data class Ack(val mailbox: String, val ids: List<String>) : Effect()

        /**
         * A decrypted plaintext delivered to the app.
         */
        data class Deliver(val plaintext: MessagePlaintext) : Effect()

        data class RetireToken(val mailbox: String) : Effect()
    }

    /**
     * Per-[Event.Receive] diagnostics for the shell.
     */
    data class ReceiveReport(
        val anySuccess: Boolean,
        val anyAuthenticated: Boolean,
        val anyReplay: Boolean,
        val failCount: Int,
        val silentDrops: Int,
        /**
         * Whether the batch advanced the receive chain or the root key.
         */
        val stateAdvanced: Boolean,
        /**
         * Whether this batch advanced the root key (an inbound DH ratchet).
         */
        val dhRatchet: Boolean,
    )

    data class Step(
        val state: State,
        val effects: List<Effect>,
        /**
         * Present for [Event.Receive] transitions; `null` for the
         * non-receive events.
         */
        val report: ReceiveReport? = null,
    )

    /**
     * Throws IllegalStateException when the event does not fit the current state, so a mismatched
     * event never yields a Step or any effects.
     */
    private inline fun <reified S : State> expect(state: State, event: Event): S =
        state as? S ?: throw IllegalStateException(
            "${event::class.simpleName} needs ${S::class.simpleName}, not ${state::class.simpleName}",
        )

    fun step(state: State, event: Event, nowMs: Long, rng: Rng): Step =
        when (event) {
            is Event.CreateInvite -> {
                expect<State.Idle>(state, event)
                // nowMs is in milliseconds, and key exchange takes whole seconds (truncated), e.g.
                // 1_700_000_000_999 ms becomes 1_700_000_000.
                val (qr, priv) =
                    KeyExchange.aliceCreateQrPayload(
                        event.suggestedName,
                        nowMs / 1000,
                        rng,
                    )
                // The private key stays in the state so that a later ProcessInit can finish the
                // exchange. Only copies of it are zeroized.
                Step(State.Inviting(qr, priv), emptyList())
            }

            is Event.ScanQr -> {
                expect<State.Idle>(state, event)
                val (initPayload, session) =
                    KeyExchange.bobProcessQr(
                        event.qr,
                        event.suggestedName,
                        nowMs / 1000,
                        rng,
                    )
                // Bob is paired at once. His init goes to the discovery mailbox derived from the
                // scanned QR, which Alice can derive from the same QR in her Inviting state.
                Step(
                    State.Paired(session),
                    listOf(
                        Effect.Put(
                            mailbox = event.qr.discoveryToken().toHex(),
                            payload =
                                KeyExchangeInitPayload(
                                    initPayload.protocolVersion,
                                    initPayload.ekPub,
                                    initPayload.keyConfirmation,
                                    initPayload.encryptedName,
                                    event.suggestedName,
                                ),
                        ),
                    ),
                )
            }

            is Event.ProcessInit -> {
                val inviting = expect<State.Inviting>(state, event)
                val init = event.init
                val initPayload =
                    KeyExchangeInitMessage(
                        init.v,
                        init.ekPub,
                        init.keyConfirmation,
                        init.encryptedName,
                    )
                // Work on a copy of the stored private key and zeroize the
                // copy on every path.
                val alicePriv = inviting.priv.copyOf()
                val session =
                    try {
                        KeyExchange.aliceProcessInit(
                            initPayload,
                            alicePriv,
                            inviting.qr.ekPub.toDhPublicKey(),
                            rng,
                        )
                    } finally {
                        alicePriv.zeroize()
                    }
                // Once paired, the discovery mailbox is no longer needed, so its token is retired.
                Step(
                    State.Paired(session),
                    listOf(Effect.RetireToken(inviting.qr.discoveryToken().toHex())),
                )
            }

            is Event.Send ->
                send(expect<State.Paired>(state, event).session, event, rng)
            is Event.Receive ->
                receive(expect<State.Paired>(state, event).session, event, nowMs, rng)
        }

    private fun send(
        state: SessionState,
        send: Event.Send,
        rng: Rng,
    ): Step {
        val (next, payload, destination) =
            Session.encryptMessage(state, send.payload, rng)
        // Every send must advance the chain position or the DH epoch, so a
        // nonce is never reused.
        check(
            next.sendSeq > state.sendSeq ||
                next.pn > state.pn ||
                !next.rootKey.constantTimeEquals(state.rootKey),
        ) { "Nonce safety violation: sequence number did not advance" }
        return Step(
            State.Paired(next),
            listOf(Effect.Put(mailbox = destination.toHex(), payload = payload)),
        )
    }

    private fun receive(
        state: SessionState,
        receive: Event.Receive,
        nowMs: Long,
        rng: Rng,
    ): Step {
        // The mailbox is compared as hex against the session's current receive token. On a
        // mismatch the exception leaves the caller's state as it was.
        if (receive.mailbox != state.recvToken.toHex()) {
            // A batch polled from a mailbox other than the current receive
            // mailbox is rejected before any state is produced.
            throw StaleMailboxException(
                "batch polled from a mailbox other than the current receive mailbox",
            )
        }
        // Only encrypted messages are decrypted. Other payload kinds are still acked below, so
        // they do not stay in the mailbox.
        val payloads = receive.messages.filterIsInstance<EncryptedMessagePayload>()
        val ordered = E2eeProtocol.decryptAndSort(state, payloads)
        val result =
            E2eeProtocol.decryptBatch(
                state,
                payloads.size,
                ordered,
                nowMs,
                rng,
            )
        // A changed root key is the only signal used for an inbound DH ratchet.
        val dhRatchet =
            !result.finalSession.rootKey.constantTimeEquals(state.rootKey)
        // Processed and replayed ids, plus every non-message payload in the batch.
        val ackIds =
            (result.processedIds + result.replayedIds) +
                receive.messages
                    .filterNot { it is EncryptedMessagePayload }
                    .map { it.msgId }
        val effects = ArrayList<Effect>()
        for (d in result.delivered) effects += Effect.Deliver(d)
        // Drop superseded ciphertext Puts on a real rotation (see
        // [Effect.CancelPut]).
        if (dhRatchet && state.prevSendToken != state.sendToken) {
            effects += Effect.CancelPut(state.transportFor(1L).token.toHex())
        }
        // Acks target the mailbox the batch was polled from, checked above, even when the receive
        // token has since rotated.
        if (ackIds.isNotEmpty()) effects += Effect.Ack(state.recvToken.toHex(), ackIds)
        // The old receive token is retired only after its ack effect has been queued, so the
        // effect list orders ack before retire.
        if (result.finalSession.recvToken != state.recvToken) {
            effects += Effect.RetireToken(state.recvToken.toHex())
        }
        val report =
            ReceiveReport(
                anySuccess = result.anySuccess,
                anyAuthenticated = result.anyAuthenticated,
                anyReplay = result.anyReplay,
                failCount = result.softFailCount + result.hardFailCount,
                silentDrops = result.silentDrops,
                stateAdvanced =
                    result.finalSession.recvSeq > state.recvSeq ||
                        !result.finalSession.rootKey.constantTimeEquals(state.rootKey),
                dhRatchet = dhRatchet,
            )
        return Step(
            State.Paired(result.finalSession),
            effects,
            report,
        )
    }
}
