package app.location

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.af0.where.WhereApplication
import net.af0.where.e2ee.ConnectionStatus
import net.af0.where.e2ee.FriendEntry
import net.af0.where.e2ee.PendingInviteResult
import net.af0.where.e2ee.PendingInviteView
import net.af0.where.e2ee.pollFriendDeferred
import net.af0.where.e2ee.resolvePendingInvite
import net.af0.where.model.UserLocation

/** The app's session: what the screens show of friends and invites, and the foreground refresh. */
interface Session {
    fun refresh()
}

class SessionImpl(private val app: WhereApplication) : Session {
    val appInForeground = MutableStateFlow(false)
    val friends = MutableStateFlow<List<FriendEntry>>(emptyList())
    val pendingInvites = MutableStateFlow<List<PendingInviteView>>(emptyList())
    val friendLocations = MutableStateFlow<Map<String, UserLocation>>(emptyMap())

    /** The user's own last fix, as LocationService takes it. */
    val userLocation = MutableStateFlow<UserLocation?>(null)

    /** Last ping per friend, in milliseconds. */
    val friendTimestamps = MutableStateFlow<Map<String, Long>>(emptyMap())
    val pausedFriends = MutableStateFlow(app.userStore.pausedFriendIds.value)
    val newPausedFriends = MutableStateFlow<Set<String>>(emptySet())
    val newFriendIds = mutableSetOf<String>()
    val statusFlow = MutableStateFlow<ConnectionStatus>(ConnectionStatus.Ok)

    /** Key-exchange inits found in the discovery mailboxes of our pending invites, waiting for a name. */
    internal val incomingInits = MutableStateFlow<List<PendingInviteResult>>(emptyList())
    val dismissedInits: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var refreshJob: Job? = null

    fun setFriends(entries: List<FriendEntry>) {
        friends.value = entries
    }

    fun updatePendingInvites(invites: List<PendingInviteView>) {
        pendingInvites.value = invites
    }

    /** Reading and showing under one lock, so an older read never replaces a newer one. */
    private val reload = Mutex()

    suspend fun refreshFriends() = reload.withLock { setFriends(app.e2eeManager.listFriends()) }

    suspend fun refreshInvites() = reload.withLock { updatePendingInvites(app.e2eeManager.listPendingInvites()) }

    fun reportError(e: Exception) {
        statusFlow.value = ConnectionStatus.Error(e.message ?: e.toString())
    }

    /** Polls now, then every 2 s (10 s after a failure) for as long as the app is in the foreground. */
    override fun refresh() {
        if (refreshJob?.isActive == true) return
        refreshJob = scope.launch {
            do {
                val ok = poll()
                delay(if (ok) 2000 else 10000)
            } while (appInForeground.value)
        }
    }

    /**
     * One pass: housekeeping, each friend's mailbox, then each pending invite's discovery mailbox.
     * Returns false when the server could not be reached.
     */
    suspend fun poll(): Boolean {
        try {
            val e2ee = app.e2eeManager
            e2ee.removeExpired()
            val sharing = app.userStore.isSharingLocation.value
            val paused = app.userStore.effectivelyPausedIds()
            var error: Exception? = null
            for (friend in e2ee.listFriends()) {
                val (locations, e) = app.locationClient.pollFriendDeferred(friend, sharing, paused)
                error = e ?: error
                locations.maxByOrNull { it.ts }?.let { loc ->
                    friendLocations.update { it + (friend.id to UserLocation(friend.id, loc.lat, loc.lng, loc.ts)) }
                    friendTimestamps.update { it + (friend.id to loc.ts * 1000L) }
                }
            }
            val inits = e2ee.listPendingInvites().mapNotNull { app.locationClient.resolvePendingInvite(it) }
            refreshFriends()
            refreshInvites()
            incomingInits.value = inits.filter { it.keyExchange.msgId !in dismissedInits }
            if (error != null) throw error
            statusFlow.value = ConnectionStatus.Ok
            return true
        } catch (e: Exception) {
            reportError(e)
            return false
        }
    }
}
