package app.location

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import net.af0.where.model.UserLocation

/**
 * Loads friend entries and their last-known locations from the
 * store into the component.
 */
class FriendLocationsLoader(
    val owner: LocationViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val friendEntries = owner.e2eeManager.listFriends()
        val session = owner.appComponent as SessionImpl
        session.setFriends(friendEntries)

        val locations = mutableMapOf<String, UserLocation>()
        val timestampsMs = mutableMapOf<String, Long>()
        friendEntries.forEach { fe ->
            val lat = fe.lastLat
            val lng = fe.lastLng
            val ts = fe.lastTs
            // Entries missing any of lat, lng or ts get neither a location nor a timestamp.
            if (lat != null && lng != null && ts != null) {
                locations[fe.id] = UserLocation(fe.id, lat, lng, ts)
                // Persisted timestamps are in seconds; stored here in milliseconds.
                // For example, ts 1_700_000_000 s is stored as 1_700_000_000_000 ms.
                timestampsMs[fe.id] = ts * 1000L
            }
        }

        // Entries already present win over the persisted ones.
        session.friendLocations.update { m ->
            locations + m
        }
        // Same precedence as above: in a Map plus, the right-hand map wins, so existing timestamps
        // are kept.
        session.friendTimestamps.update { m ->
            timestampsMs + m
        }
    }
}
