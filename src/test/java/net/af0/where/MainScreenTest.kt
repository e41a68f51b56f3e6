/*
 * Exercises MainActivity end to end under Robolectric. Each test points the app at a fresh local
 * MailboxServer and launches the activity through ActivityScenario. Tests drive the Compose UI by
 * visible text, while a second LocationClient on a separate database acts as the friend. UI waits
 * use compose.waitUntil. Calls that block on network or storage run on a background thread while
 * the main looper is idled, so the activity keeps handling its posted work. @After closes the
 * scenario before stopping the server.
 */
package net.af0.where

import MailboxServer
import android.Manifest
import android.app.PendingIntent
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.location.SessionImpl
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import net.af0.where.e2ee.E2eeManager
import net.af0.where.e2ee.HttpMailboxClient
import net.af0.where.e2ee.InviteState
import net.af0.where.e2ee.KeyDerivation
import net.af0.where.e2ee.LocationClient
import net.af0.where.e2ee.QrPayload
import net.af0.where.e2ee.createHttpClient
import net.af0.where.e2ee.mailboxJson
import net.af0.where.e2ee.resolvePendingInvite
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's jobs through MainActivity, with a second client as the friend's phone. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = MailboxServer.start(0)
    private val url = "http://127.0.0.1:${server.address.port}"
    private val app = ApplicationProvider.getApplicationContext<WhereApplication>()
        .apply { preferences.edit(commit = true) { putString("mailbox_url", url) } }
    /**
     * A getter, so each use reads the app's current session and casts it for poll and
     * pausedFriends.
     */
    private val session get() = app.session as SessionImpl
    private val friendPhone = run {
        val dir = File(app.filesDir, "friend").apply { mkdirs() }
        val context = object : ContextWrapper(app) {
            override fun getDatabasePath(db: String) = File(dir, db)
        }
        LocationClient(url, HttpMailboxClient(url, createHttpClient(mailboxJson)), E2eeManager(DatabaseStorage(context)), KeyDerivation())
    }
    /**
     * Set only by launch; stop closes it when a test launched the activity.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun stop() {
        scenario?.close()
        server.stop(0)
    }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
        compose.waitForIdle()
    }

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    /**
     * Invokes the node's OnClick semantics action directly instead of injecting touch input. It
     * fails if no node, or more than one node, carries the text.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Finds an editable node by its current text, so a dialog field already filled with a name is
     * found by that name.
     */
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))

    private fun grantLocation() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Pairs with the friend's invite in our store, and the friend with our init: a stored friend. */
    private fun storedFriend(): String = runBlocking {
        val friend = app.e2eeManager.processScannedQr(friendPhone.store.createInvite("Bob"), "Bob", "Me")
        app.locationClient.processOutbox(friend.id)
        val init = friendPhone.resolvePendingInvite(friendPhone.store.listPendingInvites().single())!!
        friendPhone.store.processKeyExchangeInit(init.keyExchange, "Me", init.creatorEkPub)!!
        friend.id
    }

    // Start and permissions (jobs 1, 2)

    @Test
    fun startShowsMapBannerSharingChipAndFriends() {
        launch()
        listOf("Map unavailable", "Location permission", "Request permission", "Sharing off", "Ok", "Friends (0)")
            .forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun permissionIsRequestedAndPermanentDenialOpensSettings() {
        // With this flag set before launch, the screen is expected both to request fine location
        // and to offer Open Settings.
        app.getSharedPreferences("where_prefs", 0).edit(commit = true) { putBoolean("location_permission_requested", true) }
        launch()
        scenario!!.onActivity {
            assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(it).lastRequestedPermission.requestedPermissions)
        }
        click("Open Settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun grantedPermissionAsksForBackgroundAndShowsLocationServicesOff() {
        grantLocation()
        // Permission granted but location services disabled: the screen must show the services-off
        // text and an Allow that requests only background location.
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLocationEnabled(false)
        launch()
        compose.onNodeWithText("Location services are off").assertExists()
        click("Allow")
        scenario!!.onActivity {
            assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(it).lastRequestedPermission.requestedPermissions.single())
        }
    }

    // Invites (jobs 5, 6, 7, 12)

    @Test
    fun createInviteSharesLinkMarksExportedAndCloseCancels() {
        launch()
        click("Friends (0)")
        click("Add friend")
        click("Create invite")
        // The invite is created asynchronously, so the test waits for the dialog title instead of
        // asserting at once.
        until { compose.onAllNodesWithText("Invite a friend").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Invite QR code").assertExists()
        field("Your name").performTextReplacement("Alex")
        // Editing the name must reach the pending invite's suggestedName before Share, so the
        // shared URL carries the new name.
        until { (inviteState() as InviteState.Pending).qr.suggestedName == "Alex" }
        click("Share")
        // Other activities may have started first. This drains the started-activity queue until
        // the chooser appears, and throws once the queue is empty without one.
        val chooser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val qr = (inviteState() as InviteState.Pending).qr
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(qr.toUrl()))
        // The share text ends with the invite URL after a space, and parsing its last word back
        // must give the edited name.
        assertEquals("Alex", QrPayload.fromUrl(send.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfterLast(' '))!!.suggestedName)

        // The chooser fires this broadcast, with the invite's key, once a target is picked.
        val exported = Intent("net.af0.where.ACTION_INVITE_EXPORTED").setPackage(app.packageName)
        // FLAG_NO_CREATE looks up the broadcast the share registered rather than creating a new
        // one.
        val pi = PendingIntent.getBroadcast(app, 0, exported, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
        assertArrayEquals(qr.ekPub.toByteArray(), shadowOf(pi).savedIntent.getByteArrayExtra("ekPub"))
        pi.send()
        // Sending the broadcast must mark the stored pending invite as exported. The read blocks
        // on storage, so it repeats off the main thread until exportedAt is set.
        untilOffMain { app.e2eeManager.listPendingInvites().single().exportedAt }

        click("Close")
        until { compose.onAllNodesWithText("Invite a friend").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun openedInviteLinkShowsNameDialogAndAddsFriend() {
        val link = runBlocking { friendPhone.store.createInvite("Bob") }.toUrl()
        // An ACTION_VIEW intent carrying the invite link must open the name dialog, filled with
        // the name the friend put in the invite.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity::class.java))
        field("Bob").assertExists()
        click("Add")
        until { compose.onAllNodesWithText("Friends (1)").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun friendsKeyExchangeShowsNameDialogAndAddsFriend() {
        launch()
        click("Friends (0)")
        click("Add friend")
        click("Create invite")
        until { inviteState() is InviteState.Pending }
        // The friend scans our pending invite and posts its init, and session.poll fetches it.
        // That should bring up the naming dialog, filled with the name the friend gave ("Bob").
        runBlocking {
            val joined = friendPhone.store.processScannedQr((inviteState() as InviteState.Pending).qr, "Me", "Bob")
            friendPhone.processOutbox(joined.id)
            session.poll()
        }
        until { compose.onAllNodesWithText("Name your friend").fetchSemanticsNodes().isNotEmpty() }
        field("Bob").performTextReplacement("Bobby")
        click("Add")
        until { compose.onAllNodesWithText("Friends (1)").fetchSemanticsNodes().isNotEmpty() }
    }

    // Friends sheet and friend menu (jobs 8 to 11, 13)

    @Test
    fun friendsSheetShowsPingAndMenuPausesRenamesRemoves() {
        val id = storedFriend()
        app.userStore.setSharing(true)
        runBlocking {
            // Polling in a location from the friend is what gives the sheet a "Last ping" line;
            // the stamp is in seconds, hence the division by 1000.
            friendPhone.sendLocationToFriend(friendPhone.store.listFriends().single().id, 1.0, 2.0, stamp = System.currentTimeMillis() / 1000)
            session.poll()
        }
        launch()
        click("Friends (1)")
        until { compose.onAllNodesWithText("Last ping", substring = true).fetchSemanticsNodes().isNotEmpty() }

        click("Licenses")
        compose.onNodeWithText("libsodium").assertExists()
        click("Back")

        compose.onNodeWithContentDescription("Friend options").performClick()
        click("Pause sharing")
        // Pause and resume are checked through the session's pausedFriends set rather than on
        // screen.
        until { id in session.pausedFriends.value }
        compose.onNodeWithContentDescription("Friend options").performClick()
        click("Resume sharing")
        until { id !in session.pausedFriends.value }
        compose.onNodeWithContentDescription("Friend options").performClick()
        compose.onNodeWithText("Rename").performClick()
        field("Bob").performTextReplacement("Robert")
        click("Save")
        until { compose.onAllNodesWithText("Robert").fetchSemanticsNodes().isNotEmpty() }

        // Sharing on and the friend not paused: our fix reaches the friend, who has no stop on record...
        untilOffMain { app.locationClient.sendLocationToFriend(id, 1.0, 2.0, stamp = System.currentTimeMillis() / 1000) }
        // Polls our mailbox from the friend's side, then returns the friend's only entry, the one
        // for us.
        suspend fun friendsEntryForUs() = friendPhone.run { pollFriend(id, sharingOff = true); store.listFriends().single() }
        // Waits until the friend has recorded a location from us (lastTs set) before checking that
        // no stop time is recorded yet.
        assertNull(untilOffMain { friendsEntryForUs().takeIf { it.lastTs != null } }.stoppedAtTs)
        compose.onNodeWithContentDescription("Friend options").performClick()
        click("Remove")
        // Remove is clicked twice: first the menu entry, then a confirming control with the same
        // text.
        click("Remove")
        until { compose.onAllNodesWithText("Friends (0)").fetchSemanticsNodes().isNotEmpty() }
        // ...and records the stop on its next poll once we remove them.
        untilOffMain { friendsEntryForUs().stoppedAtTs }
    }

    // Connection status (job 14)

    @Test
    fun failingServerGivesErrorChipThatOpensErrorDialog() {
        // A stored friend gives the session a mailbox to poll, so the failure shows up once the
        // activity runs.
        storedFriend()
        // With the server stopped before launch, polling fails and a chip containing "Error" must
        // appear and open the dialog.
        server.stop(0)
        launch()
        until { compose.onAllNodesWithText("Error", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Error", substring = true).performClick()
        compose.onNodeWithText("Connection error").assertExists()
    }

    /** Runs [value] off the main thread, idling the main looper meanwhile, until it is non-null. */
    private fun <T> untilOffMain(value: suspend () -> T?): T {
        val result = AtomicReference<T?>()
        // A daemon thread, so a value that never turns non-null cannot keep the JVM alive after
        // until times out.
        thread(isDaemon = true) {
            while (result.get() == null) {
                // runBlocking on this thread lets suspending store and network calls run without
                // holding the main looper. A null result is retried every 50 ms.
                result.set(runBlocking { value() })
                Thread.sleep(50)
            }
        }
        // Idling the main looper inside the wait runs any tasks the background call posts there.
        until { shadowOf(Looper.getMainLooper()).idle(); result.get() != null }
        return result.get()!!
    }

    private fun inviteState(): InviteState {
        var state: InviteState = InviteState.None
        // onActivity runs the block on the main thread and returns after it, so the state read
        // there is handed back through the local.
        scenario!!.onActivity { state = it.viewModel.inviteState.value }
        return state
    }
}
