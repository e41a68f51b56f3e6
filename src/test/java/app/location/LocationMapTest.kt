/*
 * Checks two things about the location map. Composing LocationMap with no locations and no map
 * renderer must show the "Map unavailable" text. mapMarkers must order and dim its markers. The
 * marker test builds real friends by running ProtocolCore's invite step and passing its QR to
 * E2eeManager.processScannedQr, so friend ids and names come from the real pairing path rather
 * than hand-made records.
 */
package app.location

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.ionspin.kotlin.crypto.LibsodiumInitializer
import kotlinx.coroutines.runBlocking
import net.af0.where.DatabaseStorage
import net.af0.where.e2ee.E2eeManager
import net.af0.where.e2ee.ProtocolCore
import net.af0.where.e2ee.SystemRng
import net.af0.where.e2ee.currentTimeMillis
import net.af0.where.model.UserLocation
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationMapTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun withoutTheNativeRendererTheMapAreaShowsTheStandIn() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            LocationMap(null, null, emptyList(), emptyList(), emptyMap(), null, true, "f1", {}, {})
        }
        compose.onNodeWithText("Map unavailable").assertExists()
    }

    @Test
    fun markersAreTheUserAndFriendsAtTheirNewestLocationWithStaleFriendsDimmed() = runBlocking {
        // Libsodium has to be loaded before the invite step or the scan generates any keys.
        LibsodiumInitializer.initialize()
        val manager = E2eeManager(DatabaseStorage(ApplicationProvider.getApplicationContext()))
        suspend fun friend(name: String) = manager.processScannedQr(
            (ProtocolCore.step(ProtocolCore.State.Idle, ProtocolCore.Event.CreateInvite(name), currentTimeMillis(), SystemRng.INSTANCE)
                .state as ProtocolCore.State.Inviting).qr,
            name,
            "Me",
        )
        val alice = friend("Alice")
        // Zeroing lastRecvTs marks this friend as never heard from, which the assertion below
        // expects to show as DimLevel.DIMMED while the other friend stays NORMAL.
        val bob = friend("Bob").copy(lastRecvTs = 0)
        // The first friend has two locations, at timestamps 100 and 200, so only the newer one
        // (lat 3.0) may become a marker. The entry whose id matches no friend must produce none.
        val users = listOf(
            UserLocation(alice.id, 1.0, 1.0, 100),
            UserLocation(bob.id, 2.0, 2.0, 100),
            UserLocation(alice.id, 3.0, 3.0, 200),
            UserLocation("stranger", 4.0, 4.0, 100),
        )

        val markers = mapMarkers(UserLocation("me", 5.0, 5.0, 100), users, listOf(alice, bob), "You")

        // The expected order is our own marker first, labelled with the "You" text passed in, then
        // the friend at timestamp 100 before the one at 200.
        assertEquals(
            listOf(Triple("me", "You", DimLevel.NORMAL), Triple(bob.id, "Bob", DimLevel.DIMMED), Triple(alice.id, "Alice", DimLevel.NORMAL)),
            markers.map { (loc, info) -> Triple(loc.userId, info.second, info.third) },
        )
        assertEquals(listOf(5.0, 2.0, 3.0), markers.map { it.first.lat })
    }
}
