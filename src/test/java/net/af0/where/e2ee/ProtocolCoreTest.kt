/*
 * Tests ProtocolCore's step function with no storage or network, and a HashMap plays the mailbox
 * server. Each step's Put effects are encoded to JSON and decoded back before landing in the map,
 * so wire serialization is part of every exchange. Polling drains mailboxes in shuffled order and
 * follows the session's receive token as it rotates. Pairing runs invite, scan and init; the tests
 * then check two-way delivery order and the refusals of tampered, replayed, misaddressed and late
 * input.
 */
package net.af0.where.e2ee

import com.ionspin.kotlin.crypto.LibsodiumInitializer
import kotlinx.serialization.json.Json
import net.af0.where.e2ee.ProtocolCore.Effect
import net.af0.where.e2ee.ProtocolCore.Event
import net.af0.where.e2ee.ProtocolCore.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

class ProtocolCoreTest {
    companion object {
        /**
         * Libsodium is loaded once for the class, before any key operation.
         */
        @BeforeClass @JvmStatic
        fun initSodium() = LibsodiumInitializer.initializeWithCallback {}
    }

    private val rng = SystemRng.INSTANCE
    /**
     * A fixed clock in milliseconds gives every step the same time, so invite expiry depends only
     * on the times passed in explicitly.
     */
    private val now = 1_700_000_000_000L

    /** The mailbox server: payloads by mailbox, each passed through the JSON wire form. */
    private val boxes = HashMap<String, MutableList<MailboxPayload>>()

    private fun post(step: ProtocolCore.Step) = step.effects.filterIsInstance<Effect.Put>().forEach {
        val wire = mailboxJson.encodeToString(MailboxPayload.serializer(), it.payload)
        boxes.getOrPut(it.mailbox) { mutableListOf() } += decodeMailboxPayload(wire)
    }

    /**
     * Folds the messages through Send steps, posting each step's Put before the next, and returns
     * the final session.
     */
    private fun send(s: SessionState, vararg pts: MessagePlaintext): SessionState =
        pts.fold(s) { acc, pt -> ProtocolCore.step(State.Paired(acc), Event.Send(pt), now, rng).also(::post).session() }

    /** Polls the receive mailbox, each batch shuffled, and follows a rotated token. */
    private fun poll(s: SessionState): Pair<SessionState, List<MessagePlaintext>> {
        var state = s
        val out = ArrayList<MessagePlaintext>()
        while (true) {
            // Removing the batch means each mailbox is read once. The loop ends when the current
            // receive token's mailbox is empty, and a token rotated by a ratchet is polled on the
            // next pass.
            val batch = boxes.remove(state.recvToken.toHex())?.shuffled() ?: return state to out
            val step = ProtocolCore.step(State.Paired(state), Event.Receive(state.recvToken.toHex(), batch), now, rng)
            out += step.effects.filterIsInstance<Effect.Deliver>().map { it.plaintext }
            state = step.session()
        }
    }

    /**
     * Throws ClassCastException if the step did not leave a paired state.
     */
    private fun ProtocolCore.Step.session() = (state as State.Paired).session

    private fun loc(i: Int) = MessagePlaintext.Location(10.0 + i, 20.0 + i, 5.0, 1000L + i)

    /** Invite, scan and init through the core; returns Alice's and Bob's sessions. */
    private fun pair(): Pair<SessionState, SessionState> {
        val inviting = ProtocolCore.step(State.Idle, Event.CreateInvite("Alice"), now, rng).state as State.Inviting
        val scanned = ProtocolCore.step(State.Idle, Event.ScanQr(QrPayload.fromUrl(inviting.qr.toUrl())!!, "Bob"), now, rng)
        // Scanning has exactly one effect, the init Put, addressed to the invite's discovery-token
        // mailbox.
        val put = scanned.effects.single() as Effect.Put
        assertEquals(inviting.qr.discoveryToken().toHex(), put.mailbox)
        post(scanned)
        val init = boxes.remove(put.mailbox)!!.single() as KeyExchangeInitPayload
        // Bob's name crosses the wire only sealed, and only Alice's invite key opens it.
        assertNull(init.suggestedName)
        val bobPub = DhPublicKey(init.ekPub)
        // The secret from the invite's private key and the scanner's ephemeral key, together with
        // both public keys, opens the sealed name.
        val name = KeyExchange.decryptSuggestedName(inviting.priv.dh(bobPub), inviting.qr.ekPub.toDhPublicKey(), bobPub, init.encryptedName)
        assertEquals("Bob", name)
        val alice = ProtocolCore.step(inviting, Event.ProcessInit(init), now, rng)
        // Processing the init only retires the discovery mailbox; nothing is sent back.
        assertEquals(listOf(Effect.RetireToken(put.mailbox)), alice.effects)
        return alice.session() to scanned.session()
    }

    @Test
    fun pairsAndDeliversLocationsBothWays() {
        val (alice0, bob0) = pair()
        val aliceEntry = FriendEntry("Bob", alice0)
        // Bob's side is stored and loaded as JSON in between.
        val bobEntry = Json.decodeFromString(FriendEntry.serializer(), Json.encodeToString(FriendEntry.serializer(), FriendEntry("Alice", bob0)))
        // Both sides must derive the same safety number and friend id from their halves of the
        // session.
        assertEquals(aliceEntry.safetyNumber, bobEntry.safetyNumber)
        assertEquals(aliceEntry.id, bobEntry.id)

        var bob = send(bobEntry.session, loc(1))
        var alice = send(aliceEntry.session, loc(2), loc(3), loc(4))
        val (bob1, toBob) = poll(bob)
        // Each batch is delivered newest first: the first message of a new chain, then the rest.
        assertEquals(listOf(loc(2), loc(4), loc(3)), toBob)
        // Bob ratcheted on Alice's new key: his next chain starts in the old mailbox, then moves on.
        bob = send(bob1, loc(5), loc(6), MessagePlaintext.StoppedSharing(7))
        val (alice1, toAlice) = poll(alice)
        assertEquals(listOf(loc(5), loc(1), MessagePlaintext.StoppedSharing(7), loc(6)), toAlice)
        alice = send(alice1, loc(8))
        assertEquals(listOf(loc(8)), poll(bob).second)
    }

    @Test
    fun refusesReplayTamperingStaleMailboxAndExpiredInvite() {
        val (alice0, bob0) = pair()
        val alice = send(alice0, loc(1), loc(2))
        val bob = poll(bob0).first
        send(alice, loc(3))
        // The receiving session has not yet seen loc(3), so its raw message is taken out to feed
        // in by hand.
        val msg = boxes.remove(bob.recvToken.toHex())!!.single() as EncryptedMessagePayload
        fun receive(vararg m: MailboxPayload) =
            ProtocolCore.step(State.Paired(bob), Event.Receive(bob.recvToken.toHex(), m.toList()), now, rng)

        // A changed byte fails authentication and leaves the session as it was.
        val tampered = msg.copy(ct = msg.ct.copyOf().also { it[3] = (it[3] + 1).toByte() })
        val bad = receive(tampered)
        assertEquals(0, bad.effects.filterIsInstance<Effect.Deliver>().size)
        // The report counts one failure and records that no message authenticated.
        assertEquals(1, bad.report!!.failCount)
        assertFalse(bad.report!!.anyAuthenticated)
        assertEquals(bob, bad.session())

        // The same message twice in a batch: delivered once, then reported as a replay.
        val twice = receive(msg, msg)
        assertEquals(listOf(Effect.Deliver(loc(3))), twice.effects.filterIsInstance<Effect.Deliver>())
        assertTrue(twice.report!!.anyReplay)

        // Reading a mailbox that is not the session's receive token is refused by throwing, not
        // through a report.
        assertThrows(StaleMailboxException::class.java) {
            ProtocolCore.step(State.Paired(bob), Event.Receive(alice.recvToken.toHex(), listOf(msg)), now, rng)
        }

        val inviting = ProtocolCore.step(State.Idle, Event.CreateInvite("A"), now, rng).state as State.Inviting
        // One second past the invite lifetime plus its grace, converted to milliseconds to match
        // now.
        val late = now + (ProtocolConstantsKt.INVITE_LIFETIME_SECONDS + ProtocolConstantsKt.INVITE_EXPIRY_GRACE_SECONDS + 1) * 1000
        assertThrows(InviteExpiredException::class.java) {
            ProtocolCore.step(State.Idle, Event.ScanQr(inviting.qr, "B"), late, rng)
        }
    }
}
