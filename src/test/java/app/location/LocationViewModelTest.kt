/*
 * Drives LocationViewModel's invite handling against a local MailboxServer, with a second
 * LocationClient on its own database acting as the other party. The view model runs on
 * Robolectric's main looper. The helpers therefore either poll a condition while pumping that
 * looper, or run suspending store calls on Dispatchers.IO and pump the looper until those calls
 * finish. One invite is walked through a foreign link, an expired copy, a successful accept, a
 * repeat accept and a self-pairing attempt.
 */
package app.location

import android.content.ContextWrapper
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import net.af0.where.DatabaseStorage
import net.af0.where.WhereApplication
import net.af0.where.e2ee.E2eeManager
import net.af0.where.e2ee.HttpMailboxClient
import net.af0.where.e2ee.InviteState
import net.af0.where.e2ee.KeyDerivation
import net.af0.where.e2ee.LocationClient
import net.af0.where.e2ee.createHttpClient
import net.af0.where.e2ee.mailboxJson
import net.af0.where.e2ee.resolvePendingInvite
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The accept-invite command of the view model and its refusals, with a second client over its own database as the friend's phone. */
@RunWith(RobolectricTestRunner::class)
class LocationViewModelTest {
    /**
     * Port 0 lets the system pick a free port, and the url below reads the chosen port back.
     */
    private val server = MailboxServer.start(0)
    private val url = "http://127.0.0.1:${server.address.port}"
    /**
     * The url is written with commit, which is synchronous, so it is stored before the view model
     * is created by the next property.
     */
    private val app = ApplicationProvider.getApplicationContext<WhereApplication>()
        .apply { preferences.edit().putString("mailbox_url", url).commit() }
    private val vm = LocationViewModel.Factory.create(
        LocationViewModel::class.java,
        MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, app) },
    )
    private val friendPhone = run {
        val dir = File(app.filesDir, "friend").apply { mkdirs() }
        // Redirecting getDatabasePath into a subdirectory gives the friend's E2eeManager its own
        // database file, although both clients share one Application.
        val context = object : ContextWrapper(app) {
            override fun getDatabasePath(db: String) = File(dir, db)
        }
        LocationClient(url, HttpMailboxClient(url, createHttpClient(mailboxJson)), E2eeManager(DatabaseStorage(context)), KeyDerivation())
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Throws "timed out" after ten seconds. Each round runs the queued main-looper tasks, so work
     * the view model posts there keeps moving, then sleeps 10 ms.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs [block] off the main thread, which keeps serving the view model meanwhile. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> io(block: suspend () -> T): T {
        // The IO scope keeps the block off the main thread, which until must stay free to idle.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        until { result.isCompleted }
        return result.getCompleted()
    }

    /** Scans [link], names the inviter and waits for the outcome; returns the alert, if any. */
    private fun accept(link: String, name: String): String? {
        vm.handleUri(link)
        vm.confirmQr(vm.pendingQr.value!!, name)
        until { !vm.isLoading.value }
        return vm.pendingAlert.value.also { vm.dismissAlert() }
    }

    @Test
    fun acceptInviteAndItsRefusals() {
        vm.handleUri("https://app.example/somewhere-else")
        assertNull(vm.pendingQr.value)
        assertNull(vm.pendingAlert.value)

        val qr = io { friendPhone.store.createInvite("Bob") }
        // An expiresAt of 1 lies long past, so handleUri refuses the invite at once and never
        // prompts for a name.
        vm.handleUri(qr.copy(expiresAt = 1L).toUrl())
        assertNull(vm.pendingQr.value)
        assertEquals("This invite has expired", vm.pendingAlert.value)
        vm.dismissAlert()

        // A null alert means the accept succeeded.
        assertNull(accept(qr.toUrl(), "Bob"))
        until { vm.friends.value.any { it.name == "Bob" } }
        // Completes the exchange on the friend's side: its one pending invite resolves to the init
        // our accept posted, and processing that init must give the same friend id the view model
        // stored.
        val init = io { friendPhone.resolvePendingInvite(friendPhone.store.listPendingInvites().single())!! }
        assertEquals(vm.friends.value.single().id, io { friendPhone.store.processKeyExchangeInit(init.keyExchange, "Me", init.creatorEkPub)!! }.id)
        // The same link, now used, is refused even under another name.
        assertEquals("This invite was already accepted", accept(qr.toUrl(), "Bob again"))

        vm.createInvite()
        until { vm.inviteState.value is InviteState.Pending }
        // Scanning our own pending invite is refused, and the friend count stays at one.
        assertEquals("Cannot pair with yourself", accept((vm.inviteState.value as InviteState.Pending).qr.toUrl(), "Me"))
        assertEquals(1, vm.friends.value.size)
    }
}
