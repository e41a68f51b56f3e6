/*
 * Each test writes state through one E2eeManager or UserStore and then checks it through a second
 * instance built on a fresh DatabaseStorage over the same Robolectric application context. The
 * assertions can only pass if both storages see the same persisted data. The other party is never
 * a second manager: ProtocolCore.step is driven from Idle to make a foreign invite, or Bob's
 * key-exchange init, so each test covers one side of pairing.
 */
package net.af0.where.e2ee

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.ionspin.kotlin.crypto.LibsodiumInitializer
import kotlinx.coroutines.runBlocking
import net.af0.where.DatabaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The stores over the app's database: what one instance writes, a new one (a restart) reads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoresTest {
    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Each call starts with a new DatabaseStorage, so nothing a previous manager held in memory
     * carries over; only what it wrote does.
     */
    private fun newManager() = E2eeManager(DatabaseStorage(context))

    /** An invite of someone else, as a scanned QR code brings it. */
    private fun foreignQr(): QrPayload =
        (ProtocolCore.step(ProtocolCore.State.Idle, ProtocolCore.Event.CreateInvite("Alice"), currentTimeMillis(), SystemRng.INSTANCE)
            .state as ProtocolCore.State.Inviting).qr

    /**
     * Runs before every test, so libsodium is initialized before any manager or ProtocolCore step
     * uses it.
     */
    @Before
    fun initSodium() = runBlocking { LibsodiumInitializer.initialize() }

    @Test
    fun friendInviteAndOutboxOutlastRestart() = runBlocking {
        val manager = newManager()
        // Scanning a foreign invite both stores Alice as a friend and queues a
        // KeyExchangeInitPayload for her, which the restarted manager must still return.
        val friend = manager.processScannedQr(foreignQr(), "Alice", "Bob")
        val qr = manager.createInvite("Bob")
        // Sets exportedAt on the pending invite whose key is qr.ekPub; the check that it is
        // non-null after restart shows the mark is persisted, not just cached.
        manager.markInviteExported(qr.ekPub)

        val restarted = newManager()
        assertEquals(listOf(friend), restarted.listFriends())
        val invite = restarted.listPendingInvites().single()
        assertEquals(qr, invite.qrPayload)
        assertTrue(invite.exportedAt != null)
        val queued = restarted.outboxFor(friend.id).single()
        assertTrue(queued.payload is KeyExchangeInitPayload)
        assertEquals(friend.id, queued.friendId)
    }

    @Test
    fun refusedScansLeaveNothingQueued() = runBlocking {
        val manager = newManager()
        val own = manager.createInvite("Bob")
        // assertThrows takes a plain lambda, so the suspending call needs its own runBlocking.
        assertThrows(SelfPairingException::class.java) { runBlocking { manager.processScannedQr(own, "Me", "Bob") } }
        val qr = foreignQr()
        val friend = manager.processScannedQr(qr, "Alice", "Bob")
        // A second scan of the same invite must fail. The checks below show that neither refusal
        // added a friend, a second outbox message, or an outbox left without a stored friend.
        assertThrows(InviteAlreadyAcceptedException::class.java) { runBlocking { manager.processScannedQr(qr, "Alice", "Bob") } }

        assertEquals(listOf(friend), manager.listFriends())
        assertEquals(1, manager.outboxFor(friend.id).size)
        assertEquals(emptyMap<String, List<EncryptedOutboxMessage>>(), manager.orphanedOutboxes())
    }

    @Test
    fun inviterPairsWithTheInitToItsInvite() = runBlocking {
        val manager = newManager()
        val qr = manager.createInvite("Alice")
        // Plays Bob scanning our invite: from Idle, ScanQr yields exactly one Put effect, whose
        // payload is the init the inviter receives.
        val init = ProtocolCore.step(ProtocolCore.State.Idle, ProtocolCore.Event.ScanQr(qr, "Bob"), currentTimeMillis(), SystemRng.INSTANCE)
            .effects.filterIsInstance<ProtocolCore.Effect.Put>().single().payload as KeyExchangeInitPayload

        // The inviter recovers Bob's suggested name from its own invite key and the init's
        // ephemeral key.
        assertEquals("Bob", manager.decryptSuggestedName(qr.ekPub, init.ekPub, init.encryptedName))
        val friend = manager.processKeyExchangeInit(init, "Bob", qr.ekPub)!!
        val restarted = newManager()
        assertEquals(listOf(friend), restarted.listFriends())
        assertEquals(emptyList<PendingInviteView>(), restarted.listPendingInvites())
        // Once the invite is consumed by pairing, replaying the same init after a restart returns
        // null instead of a second friend.
        assertEquals(null, restarted.processKeyExchangeInit(init, "Bob", qr.ekPub))
    }

    @Test
    fun unconfirmedFriendIsDroppedAfterExactly48Hours() = runBlocking {
        val manager = newManager()
        val friend = manager.processScannedQr(foreignQr(), "Alice", "Bob")

        // 172800 s is 48 h. At lastRecvTs + 172800 the unconfirmed friend is kept and nothing is
        // returned; one second later its id is returned as removed.
        assertEquals(emptyList<String>(), manager.removeExpired(friend.lastRecvTs + 172800))
        assertEquals(listOf(friend.id), newManager().listFriends().map { it.id })
        assertEquals(listOf(friend.id), manager.removeExpired(friend.lastRecvTs + 172801))
        assertEquals(emptyList<FriendEntry>(), newManager().listFriends())
        // Dropping the friend also clears the messages queued for it.
        assertEquals(emptyList<EncryptedOutboxMessage>(), manager.outboxFor(friend.id))
    }

    @Test
    fun inviteIsDroppedPastItsRetention() = runBlocking {
        val manager = newManager()
        manager.createInvite("Bob")
        val invite = manager.listPendingInvites().single()
        // Retention is expiresAt, or createdAt + 48 h when expiresAt is null, plus 600 s. For
        // example, createdAt 1000 with no expiresAt gives 174400: the invite survives
        // removeExpired(174400) and is gone at 174401.
        val retainUntil = (invite.qrPayload.expiresAt ?: (invite.createdAt + 172800)) + 600

        manager.removeExpired(retainUntil)
        assertEquals(listOf(invite), newManager().listPendingInvites())
        manager.removeExpired(retainUntil + 1)
        assertEquals(emptyList<PendingInviteView>(), newManager().listPendingInvites())
    }

    @Test
    fun sharingFlagAndPausedFriendsOutlastRestart() {
        // UserStore calls here are not suspending, so this test needs no runBlocking.
        val store = UserStore(DatabaseStorage(context))
        store.setSharing(true)
        store.setFriendPaused("f1", true)
        store.setFriendPaused("f2", true)
        // Removing f2 leaves f1 as the only persisted paused id.
        store.removePausedFriend("f2")
        // An expiry one second in the past; the assertions show f3 is not put into
        // pausedFriendIds.
        store.setFriendExpiry("f3", currentTimeSeconds() - 1)

        val restarted = UserStore(DatabaseStorage(context))
        assertEquals(true, restarted.isSharingLocation.value)
        assertEquals(setOf("f1"), restarted.pausedFriendIds.value)
        // effectivelyPausedIds still counts f3, whose expiry has passed, alongside the explicitly
        // paused f1.
        assertEquals(setOf("f1", "f3"), restarted.effectivelyPausedIds())
    }
}
