/*
 * Pairs two LocationClients, each on its own database, through a local stub mailbox server, and
 * drives them through sending, polling, stopping, outages and keepalives. pair runs the real
 * invite flow: the joiner's init goes out through its outbox, and the inviter resolves and
 * confirms it. Tests then inspect the stored friend state and poll raw inboxes by the hex receive
 * token. This checks what was consumed or queued. The server is stopped and restarted on the same
 * port to simulate outages.
 */
import android.app.Application
import android.content.ContextWrapper
import androidx.test.core.app.ApplicationProvider
import com.ionspin.kotlin.crypto.LibsodiumInitializer
import com.sun.net.httpserver.HttpServer
import java.io.File
import kotlinx.coroutines.runBlocking
import net.af0.where.DatabaseStorage
import net.af0.where.e2ee.E2eeManager
import net.af0.where.e2ee.HttpMailboxClient
import net.af0.where.e2ee.KeyDerivation
import net.af0.where.e2ee.LocationClient
import net.af0.where.e2ee.MessagePlaintext
import net.af0.where.e2ee.NetworkException
import net.af0.where.e2ee.createHttpClient
import net.af0.where.e2ee.mailboxJson
import net.af0.where.e2ee.resolvePendingInvite
import net.af0.where.e2ee.toHex
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Two devices, each with its own database, pairing and exchanging messages through the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MailboxExchangeTest {
    private var server: HttpServer = MailboxServer.start(0)
    private val url = "http://127.0.0.1:${server.address.port}"

    /**
     * The libsodium-based crypto needs this initialization before any key is generated.
     */
    @Before
    fun initSodium() = runBlocking { LibsodiumInitializer.initialize() }

    @After
    fun stop() = server.stop(0)

    private fun device(name: String): LocationClient {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val dir = File(app.filesDir, name).apply { mkdirs() }
        val context = object : ContextWrapper(app) {
            override fun getDatabasePath(db: String) = File(dir, db)
        }
        val http = createHttpClient(mailboxJson)
        return LocationClient(url, HttpMailboxClient(url, http), E2eeManager(DatabaseStorage(context)), KeyDerivation())
    }

    /** The joiner scans the inviter's invite; the inviter finds the init and confirms. */
    private suspend fun pair(inviter: LocationClient, joiner: LocationClient): String {
        val qr = inviter.store.createInvite("Alice")
        val joined = joiner.store.processScannedQr(qr, "Alice", "Bob")
        joiner.processOutbox(joined.id)
        val found = inviter.resolvePendingInvite(inviter.store.listPendingInvites().single())!!
        // The wire carries Bob's name only encrypted, so this shows the inviter recovered it.
        assertEquals("Bob", found.keyExchange.suggestedName)
        val friend = inviter.store.processKeyExchangeInit(found.keyExchange, "Bob", found.creatorEkPub)!!
        // Both sides end up with the same friend id.
        assertEquals(joined.id, friend.id)
        // Confirming the init uses up the pending invite.
        assertTrue(inviter.store.listPendingInvites().isEmpty())
        return friend.id
    }

    @Test
    fun pairsSendsPollsStopsAndAcknowledges() = runBlocking {
        val inviter = device("inviter")
        val joiner = device("joiner")
        val id = pair(inviter, joiner)

        // A sharing stamp taken now is current, so the location is sent.
        joiner.sendLocation(48.1, 11.5, emptySet(), false, joiner.sharingStamp())
        assertEquals(listOf(48.1 to 11.5), inviter.pollFriend(id, false).map { it.lat to it.lng })
        val stored = inviter.store.getFriend(id)!!
        assertEquals(48.1, stored.lastLat!!, 0.0)
        val inbox = stored.session.recvToken.toHex()
        // The inbox is empty, so the pollFriend above left nothing behind.
        assertTrue(inviter.mailbox.poll(inbox).isEmpty())

        // The fix with the latest ts is shown, whatever its place in the batch.
        val ts = stored.lastTs!!
        // The later-stamped fix is queued first, so the stored position must follow timestamp, not
        // arrival order.
        joiner.store.encryptAndAdvance(id, MessagePlaintext.Location(1.0, 2.0, 0.0, ts + 60))
        joiner.store.encryptAndAdvance(id, MessagePlaintext.Location(3.0, 4.0, 0.0, ts + 30))
        // syncNow flushes both queued messages in one go.
        joiner.syncNow(emptySet(), true)
        assertEquals(2, inviter.pollFriend(id, false).size)
        assertEquals(1.0 to 2.0, inviter.store.getFriend(id)!!.let { it.lastLat to it.lastLng })

        joiner.sendStoppedSharing(emptySet())
        inviter.pollFriend(id, false)
        assertNotNull(inviter.store.getFriend(id)!!.stoppedAtTs)
        // The stop message is also gone from the inbox after the poll.
        assertTrue(inviter.mailbox.poll(inbox).isEmpty())
    }

    @Test
    fun serverDownFailsAndQueuedMessagesDrainInOrderWhenItIsBack() = runBlocking {
        val inviter = device("inviter")
        val joiner = device("joiner")
        val id = pair(inviter, joiner)
        // The port is saved so the server can come back where the url already points.
        val port = server.address.port
        server.stop(0)

        // Each location is queued, then its delivery fails: the failure the connection status shows.
        for (lat in listOf(1.0, 2.0)) {
            // Each send fails with NetworkException but leaves its message queued.
            assertThrows(NetworkException::class.java) {
                runBlocking { joiner.sendLocation(lat, 0.0, emptySet(), false, joiner.sharingStamp()) }
            }
        }
        assertThrows(NetworkException::class.java) { runBlocking { inviter.pollFriend(id, false) } }
        val queued = joiner.store.outboxFor(id).map { it.msgId }
        assertEquals(2, queued.size)

        server = MailboxServer.start(port)
        joiner.syncNow(emptySet(), true)
        assertTrue(joiner.store.outboxFor(id).isEmpty())
        val inbox = inviter.store.getFriend(id)!!.session.recvToken.toHex()
        // The server returns the messages in the order they were queued.
        assertEquals(queued, inviter.mailbox.poll(inbox).map { it.msgId })
        assertEquals(listOf(1.0, 2.0), inviter.pollFriend(id, false).map { it.lat }.sorted())
        // 2.0 is the later of the two fixes.
        assertEquals(2.0, inviter.store.getFriend(id)!!.lastLat!!, 0.0)

        // A removed friend's stop waits in its orphaned outbox while the server is down.
        server.stop(0)
        // The friend is removed while the server is down; its stop message moves to an orphaned
        // outbox.
        inviter.removeFriend(id, setOf(id), sendToOthers = true)
        // processOrphanedOutboxes returns normally even though delivery fails, and the message
        // stays queued.
        inviter.processOrphanedOutboxes()
        assertEquals(null, inviter.store.getFriend(id))
        assertEquals(1, inviter.store.orphanedOutboxes()[id]!!.size)

        server = MailboxServer.start(port)
        inviter.processOrphanedOutboxes()
        // With the server back, the orphaned outbox drains and is dropped.
        assertTrue(inviter.store.orphanedOutboxes().isEmpty())
        joiner.pollFriend(id, false)
        // The joiner, still holding the friend, reads the stop.
        assertNotNull(joiner.store.getFriend(id)!!.stoppedAtTs)
    }

    @Test
    fun keepaliveBackstopStaleStampsAndUnresponsiveThrottle() = runBlocking {
        val inviter = device("inviter")
        val joiner = device("joiner")
        val id = pair(inviter, joiner)

        // The inviter has sent nothing yet: one sync sends a keepalive, the next none, and the
        // keepalive confirms the pairing to the joiner.
        val joinerInbox = joiner.store.getFriend(id)!!.session.recvToken.toHex()
        // The second sync finds the keepalive already sent and sends nothing.
        inviter.syncNow(emptySet(), false)
        inviter.syncNow(emptySet(), false)
        assertEquals(1, joiner.mailbox.poll(joinerInbox).size)
        // Polling with true lets the keepalive confirm the pairing on the joiner's side.
        joiner.pollFriend(id, true)
        assertTrue(joiner.store.getFriend(id)!!.isConfirmed)

        // A location stamped before a stop is not sent after it.
        val stamp = joiner.sharingStamp()
        joiner.sendStoppedSharingToFriend(id)
        // The stamp predates the stop, so this location is dropped.
        joiner.sendLocation(5.0, 5.0, emptySet(), false, stamp)
        // The joiner's keepalive answer moved its sending mailbox on: the second poll reads the stop.
        assertTrue(inviter.pollFriend(id, false).isEmpty())
        assertTrue(inviter.pollFriend(id, false).isEmpty())
        assertNotNull(inviter.store.getFriend(id)!!.stoppedAtTs)

        // A friend silent for the threshold gets one send per interval; a paused one none.
        val f = joiner.store.getFriend(id)!!
        val now = f.lastSentTs
        // Silent for 301 s but sent to 299 s ago: the per-interval send is not yet due.
        assertFalse(joiner.isSendEligible(f.copy(lastRecvTs = now - 301, lastSentTs = now - 299), emptySet(), now))
        // At exactly 300 s since the last send, it is due.
        assertTrue(joiner.isSendEligible(f.copy(lastRecvTs = now - 301, lastSentTs = now - 300), emptySet(), now))
        // Heard from 299 s ago, so the friend is not silent, and a send is allowed even right
        // after the last one.
        assertTrue(joiner.isSendEligible(f.copy(lastRecvTs = now - 299, lastSentTs = now), emptySet(), now))
        // A friend in the paused set is never eligible.
        assertFalse(joiner.isSendEligible(f.copy(lastRecvTs = now), setOf(id), now))
    }
}
