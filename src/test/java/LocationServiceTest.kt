/*
 * Tests the location service end to end under Robolectric: sharing toggles, boot start, fixes sent
 * to friends, and the connection status. Each friend is a separate LocationClient with its own
 * database, paired with the app through the real invite flow against a local stub mailbox server.
 * The main looper is idled in one-second steps with short real sleeps. This lets both Android
 * callbacks and network work on other threads finish before assertions.
 */
import android.Manifest
import android.content.ContextWrapper
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.location.LocationViewModel
import app.location.SessionImpl
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import net.af0.where.DatabaseStorage
import net.af0.where.LocationService
import net.af0.where.WhereApplication
import net.af0.where.e2ee.ConnectionStatus
import net.af0.where.e2ee.E2eeManager
import net.af0.where.e2ee.HttpMailboxClient
import net.af0.where.e2ee.KeyDerivation
import net.af0.where.e2ee.LocationClient
import net.af0.where.e2ee.createHttpClient
import net.af0.where.e2ee.mailboxJson
import net.af0.where.e2ee.resolvePendingInvite
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A friend's phone with its own database, talking to the mailbox server at [url]. */
internal fun device(name: String, url: String): LocationClient {
    val app = ApplicationProvider.getApplicationContext<WhereApplication>()
    val dir = File(app.filesDir, name).apply { mkdirs() }
    val context = object : ContextWrapper(app) {
        // Only getDatabasePath is redirected, so each friend's DatabaseStorage opens its own file
        // under filesDir/name while sharing the app's other resources.
        override fun getDatabasePath(db: String) = File(dir, db)
    }
    return LocationClient(url, HttpMailboxClient(url, createHttpClient(mailboxJson)), E2eeManager(DatabaseStorage(context)), KeyDerivation())
}

/** [friend] accepts an invite of this app's and the app confirms it; returns the friend's id. */
internal suspend fun pair(app: WhereApplication, friend: LocationClient, name: String): String {
    // The order matters. The app creates the invite, the friend processes it, and processOutbox
    // posts the friend's init to the discovery mailbox. Only then can the app resolve and confirm
    // it.
    val qr = app.e2eeManager.createInvite("Alice")
    val joined = friend.store.processScannedQr(qr, "Alice", name)
    friend.processOutbox(joined.id)
    // single() throws unless exactly one invite is pending, so earlier pairings in a test must
    // have been confirmed.
    val found = app.locationClient.resolvePendingInvite(app.e2eeManager.listPendingInvites().single())!!
    return app.e2eeManager.processKeyExchangeInit(found.keyExchange, name, found.creatorEkPub)!!.id
}

/** Runs the main looper, a second of its clock at a time, until [done]. */
internal fun waitUntil(done: () -> Boolean) {
    // Up to 300 one-second looper steps, each followed by a 20 ms real sleep; the test fails after
    // that.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    private val app = ApplicationProvider.getApplicationContext<WhereApplication>()
    private var server: HttpServer = MailboxServer.start(0)
    private val url = "http://127.0.0.1:${server.address.port}"
    private val status get() = (app.session as SessionImpl).statusFlow

    init {
        app.preferences.edit().putString("mailbox_url", url).commit()
        // Granting the permission and enabling GPS lets the service register for fixes that fix()
        // can then simulate.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Each call takes the next recorded start request, so a second call sees only later starts.
     */
    private fun startedService(): Intent? = shadowOf(app).nextStartedService

    private fun fix(lat: Double, lng: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            time = System.currentTimeMillis()
        }
        // Delivers the fix to whatever listener the service registered with the shadow
        // LocationManager.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    }

    @Test
    fun sharingOnStartsTheForegroundServiceAndSharingOffStopsItAfterTheNotice() = runBlocking {
        val bob = device("bob", url)
        val aliceAtBob = pair(app, bob, "Bob")
        val viewModel = LocationViewModel(app)
        viewModel.setSharing(true)
        val intent = startedService()!!
        // Turning sharing on asks for the service with ACTION_FORCE_PUBLISH, and the test starts
        // the service with exactly that intent.
        assertEquals(LocationService.ACTION_FORCE_PUBLISH, intent.action)
        val controller = Robolectric.buildService(LocationService::class.java, intent).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        assertEquals("Sharing your location with friends", service.lastForegroundNotification.extras.getString("android.text"))

        viewModel.setSharing(false)
        // The service stops itself asynchronously, so the test waits instead of asserting at once.
        waitUntil { service.isStoppedBySelf }
        assertTrue(service.isForegroundStopped)
        val notice = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).getNotification(1)
        assertEquals("Location sharing stopped", notice.extras.getString("android.text"))
        // Bob's poll is repeated because the stop message is sent asynchronously and may not be in
        // the mailbox at the first poll.
        waitUntil { runBlocking { bob.pollFriend(aliceAtBob, false); bob.store.getFriend(aliceAtBob)!!.stoppedAtTs != null } }
    }

    @Test
    fun aFixIsSentToEachActiveFriendAndNotToAPausedOne() = runBlocking {
        val bob = device("bob", url)
        val carol = device("carol", url)
        val aliceAtBob = pair(app, bob, "Bob")
        val aliceAtCarol = pair(app, carol, "Carol")
        // Carol is paused before the service starts, so the first fix must skip her.
        app.userStore.setFriendPaused(aliceAtCarol, true)
        app.userStore.setSharing(true)
        val service = Robolectric.buildService(LocationService::class.java).create().get()
        shadowOf(Looper.getMainLooper()).idle()

        fix(48.1, 11.5)
        waitUntil { service.publisher.lastResultForTest }
        val received = bob.pollFriend(aliceAtBob, false).map { it.lat to it.lng }
        // Bob receives exactly one fix; Carol's empty poll shows the pause held.
        assertEquals(listOf(48.1 to 11.5), received)
        assertTrue(carol.pollFriend(aliceAtCarol, false).isEmpty())
    }

    @Test
    fun sendResultsSetTheConnectionStatus() = runBlocking {
        pair(app, device("bob", url), "Bob")
        app.userStore.setSharing(true)
        // Presetting an error means only a successful send can make the status Ok.
        status.value = ConnectionStatus.Error("earlier")
        val controller = Robolectric.buildService(LocationService::class.java).create()
        shadowOf(Looper.getMainLooper()).idle()
        fix(48.1, 11.5)
        waitUntil { status.value == ConnectionStatus.Ok }

        server.stop(0)
        // A forced publish with a new fix makes a send happen after the server is down.
        controller.withIntent(Intent(LocationService.ACTION_FORCE_PUBLISH)).startCommand(0, 2)
        fix(48.1, 11.5)
        // The new error must differ from the preset one, so it proves the failing send set it.
        waitUntil { status.value is ConnectionStatus.Error && status.value != ConnectionStatus.Error("earlier") }
    }

    @Test
    fun bootStartsTheServiceOnlyWhenSharingIsOn() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // With sharing off, a boot broadcast starts nothing.
        assertNull(startedService())

        app.userStore.setSharing(true)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LocationService::class.java.name, startedService()!!.component!!.className)
    }
}
