package app.location

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.af0.where.LocationService
import net.af0.where.WhereApplication
import net.af0.where.e2ee.ConnectionStatus
import net.af0.where.e2ee.E2eeManager
import net.af0.where.e2ee.FriendEntry
import net.af0.where.e2ee.InviteExpiredException
import net.af0.where.e2ee.InvitePublicKey
import net.af0.where.e2ee.InviteState
import net.af0.where.e2ee.KeyExchangeInitPayload
import net.af0.where.e2ee.LocationClient
import net.af0.where.e2ee.PendingInviteView
import net.af0.where.e2ee.QrPayload
import net.af0.where.e2ee.UserStore
import net.af0.where.model.UserLocation

/**
 * State and commands of the main screen. The friends, invites, pings and connection status live in
 * the app's [SessionImpl]; this class exposes them under the names the screen reads.
 */
class LocationViewModel(private val app: WhereApplication) : ViewModel() {
    val e2eeManager: E2eeManager get() = app.e2eeManager
    val userStore: UserStore get() = app.userStore
    internal val locationClient: LocationClient get() = app.locationClient
    val appComponent: Session get() = app.session
    private val session get() = app.session as SessionImpl

    // What FriendsScreen and the dialogs over it show.
    val userLocation: StateFlow<UserLocation?> = session.userLocation
    val accuracy = MutableStateFlow<Double?>(null)
    val friendLocations: StateFlow<List<UserLocation>> =
        session.friendLocations.map { it.values.toList() }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val friends: StateFlow<List<FriendEntry>> = session.friends

    /** Our pending invites. */
    val pendingInvites: StateFlow<List<PendingInviteView>> = session.pendingInvites

    /** The name that our invites suggest to the friend. */
    val inviteName = MutableStateFlow("")

    /** Ids of the friends sharing is paused for. */
    val pausedFriendIds: StateFlow<Set<String>> = session.pausedFriends

    /** Last ping per friend id, in milliseconds. */
    val friendLastPing: StateFlow<Map<String, Long>> = session.friendTimestamps
    val sharingEnabled: StateFlow<Boolean> get() = userStore.isSharingLocation
    val connectionStatus = MutableStateFlow<ConnectionStatus>(ConnectionStatus.Ok)
    val inviteState = MutableStateFlow<InviteState>(InviteState.None)

    /** A scanned or opened invite waiting for the name dialog. */
    val pendingQr = MutableStateFlow<QrPayload?>(null)

    /** A friend's key-exchange init (with the decrypted suggested name) waiting for the name dialog. */
    val pendingKeyExchange: StateFlow<KeyExchangeInitPayload?> =
        session.incomingInits.map { it.firstOrNull()?.keyExchange }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val inFlightRequest = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = inFlightRequest

    /** Message of the alert dialog, null when none is shown. */
    val pendingAlert = MutableStateFlow<String?>(null)

    /** Service starts the system refused while in the background, retried by MainActivity.onResume. */
    val deferredServiceStarts = mutableMapOf<String?, Intent>()
    var isStoppingSharing = false

    init {
        viewModelScope.launch {
            FriendLocationsLoader(this@LocationViewModel)(this)
            LoadFriendsAndInvites(this@LocationViewModel).loadFriendsAndInvites()
        }
        viewModelScope.launch { ConnectionCollector(this@LocationViewModel)(this) }
        viewModelScope.launch { userStore.friendExpiresAt.collectLatest { FriendExpiryWatcher(this@LocationViewModel)(it) } }
    }

    fun appContext(): Context = app

    fun clock(): Long = System.currentTimeMillis()

    fun refreshConnection(status: ConnectionStatus) {
        connectionStatus.value = status
    }

    /** Once the location permission is granted, a sharing that is on starts publishing. */
    fun onLocationPermissionGranted() {
        if (sharingEnabled.value) tryStartService(forcePublish())
    }

    /** Starts LocationService; a start the system refuses now is kept for the next resume. */
    fun tryStartService(intent: Intent) {
        try {
            app.startForegroundService(intent)
        } catch (e: IllegalStateException) {
            deferredServiceStarts[intent.action] = intent
        }
    }

    private fun forcePublish(friendId: String? = null) =
        Intent(app, LocationService::class.java).setAction("net.af0.where.ACTION_FORCE_PUBLISH")
            .apply { friendId?.let { putExtra("friend_id", it) } }

    /** An invite link or scanned QR text: an invite opens the name dialog, anything else is ignored. */
    fun handleUri(uri: String) {
        val qr = QrPayload.fromUrl(uri) ?: return
        if (qr.isExpired()) pendingAlert.value = InviteExpiredException().message else pendingQr.value = qr
    }

    /** Confirms the scanned-QR name dialog: pairs with the inviter and posts the key-exchange init. */
    fun confirmQr(qr: QrPayload, name: String) {
        pendingQr.value = null
        inFlightRequest.value = true
        viewModelScope.launch {
            try {
                val friend = e2eeManager.processScannedQr(qr, name, inviteName.value)
                session.refreshFriends()
                locationClient.processOutbox(friend.id)
                if (sharingEnabled.value) tryStartService(forcePublish(friend.id))
            } catch (e: Exception) {
                pendingAlert.value = e.message
            } finally {
                inFlightRequest.value = false
            }
        }
    }

    fun dismissQr() {
        pendingQr.value = null
    }

    /** Confirms the key-exchange name dialog: adds the friend under [name] and drops the invite. */
    fun confirmKeyExchange(payload: KeyExchangeInitPayload, name: String) {
        val init = session.incomingInits.value.firstOrNull { it.keyExchange.msgId == payload.msgId } ?: return
        inFlightRequest.value = true
        viewModelScope.launch { ConfirmPendingInit(this@LocationViewModel, payload, name, init.creatorEkPub).confirmPendingInit() }
    }

    /** Hides the key-exchange name dialog; the invite stays pending until it is cancelled. */
    fun dismissKeyExchange() {
        session.incomingInits.value.firstOrNull()?.let { session.dismissedInits += it.keyExchange.msgId }
        session.incomingInits.update { it.drop(1) }
    }

    fun dismissAlert() {
        pendingAlert.value = null
    }

    fun setInviteName(name: String) {
        inviteName.value = name
    }

    fun createInvite() = createInviteAction()

    /** Closes the invite dialog and drops its pending invite. */
    fun cancelInvite(ekPub: InvitePublicKey) {
        inviteState.value = InviteState.None
        viewModelScope.launch {
            e2eeManager.clearInvite(ekPub)
            session.refreshInvites()
        }
    }

    /** FriendsScreen's form: [id] is the invite's ek_pub in hex. */
    fun cancelInvite(id: String) {
        pendingInvites.value.firstOrNull { it.qrPayload.ekPub.toHex() == id }?.let { cancelInvite(it.qrPayload.ekPub) }
    }

    /** Sharing button: on starts LocationService with a forced publish, off tells the friends. */
    fun setSharing(enabled: Boolean) {
        val wasSharing = sharingEnabled.value
        userStore.setSharing(enabled)
        if (wasSharing && !enabled) {
            viewModelScope.launch { stopSharingTask() }
        } else if (!wasSharing && enabled) {
            tryStartService(forcePublish())
        }
    }

    /** A denied location permission turns sharing off and tells the friends, once. */
    fun disablePermissionGatedSharing() {
        if (!sharingEnabled.value || isStoppingSharing) return
        isStoppingSharing = true
        userStore.setSharing(false)
        viewModelScope.launch { stopSharingOnPermissionLoss(app.preferences) }
    }

    fun togglePause(friendId: String) {
        if (friendId in pausedFriendIds.value) resumeFriend(friendId) else pauseFriend(friendId)
    }

    /** Stops sharing with one friend and tells them. */
    fun pauseFriend(friendId: String) {
        userStore.setFriendPaused(friendId, true)
        session.pausedFriends.update { it + friendId }
        viewModelScope.launch { StopSharingSender(this@LocationViewModel, friendId).run() }
    }

    fun resumeFriend(friendId: String) {
        userStore.removePausedFriend(friendId)
        session.pausedFriends.update { it - friendId }
        if (sharingEnabled.value) tryStartService(forcePublish(friendId))
    }

    fun renameFriend(friendId: String, name: String) {
        viewModelScope.launch {
            renameFriendTask(friendId, name)
            session.refreshFriends()
        }
    }

    /** Removes the friend: stopped-sharing sent, friend and its outbox deleted. */
    fun removeFriend(friendId: String) {
        val sharedWith = friends.value.map { it.id }.toSet() - userStore.effectivelyPausedIds()
        val sharing = sharingEnabled.value
        viewModelScope.launch { removeFriendFromSharing(friendId, sharedWith, sharing) }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { LocationViewModel(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as WhereApplication) }
        }
    }
}

/** ConfirmPendingInit's step on the main thread once the friend is stored: the name dialog closes. */
internal fun dismissKeyExchangeBlock(viewModel: LocationViewModel): suspend CoroutineScope.() -> Unit = {
    viewModel.dismissKeyExchange()
}
