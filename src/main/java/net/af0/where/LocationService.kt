/*
 * Runs a location-type foreground service whose life follows the sharing flag. onCreate posts the
 * notification, builds the location source and the publisher, launches collectLocationSource and a
 * collector of the sharing flag, and turning sharing off stops the service. Fixes reach
 * onLocationUpdate, which records the session's own location, feeds the publisher while sharing is
 * on, and drains friend ids queued by ACTION_FORCE_PUBLISH into one-off sends. A forced publish
 * asks the provider for a current fix, which then takes the same onLocationUpdate path. All
 * coroutines run on the main dispatcher under one supervisor scope, which onDestroy cancels.
 */
package net.af0.where

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.Network
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import app.common.Holder
import app.location.FdroidLocationProvider
import app.location.LocationPublisher
import app.location.LocationSourceImpl
import app.location.LocationUpdateReason
import app.location.SessionImpl
import app.location.SharingSink
import app.location.collectLocationSource
import app.location.currentLocation
import app.location.sendDeferredLocation
import app.location.syncNetworkLocation
import app.service.LocationServiceCompanion
import app.work.SendResultReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import net.af0.where.model.UserLocation

/**
 * Foreground service (type location) that runs while location sharing is on: it takes fixes from
 * the location source and hands them to the publisher, which sends them to every active friend.
 */
class LocationService : Service() {
    /**
     * Every store and client below is read from the application object on each access, so the
     * service only works inside WhereApplication.
     */
    private val app get() = application as WhereApplication
    val userStore get() = app.userStore
    val e2eeManager get() = app.e2eeManager
    val locationClient get() = app.locationClient

    /**
     * With SupervisorJob, one failing child such as a send or a sync does not cancel the
     * collectors; on the Main dispatcher, coroutines launched here update the counters below from
     * one thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Assigned in onCreate to a LocationSourceImpl; several methods cast it back to that type.
     */
    lateinit var locationSource: SharingSink
    lateinit var publisher: LocationPublisher
    lateinit var networkWakeLock: PowerManager.WakeLock

    /** Wall-clock time of the last fix. */
    var lastUpdate = 0L
    var lateHeartbeatCount = 0
    /**
     * Time of the last source refresh done by onLocationUpdate; because it starts at 0, the first
     * fix always refreshes.
     */
    var lastSourceRefresh = 0L

    /** Friends added since the last fix; each gets the next fix at once (ACTION_FORCE_PUBLISH). */
    val pendingFriendIds = Channel<String>(Channel.UNLIMITED)

    /**
     * Each time a default network becomes available, this holds a partial wake lock for at most 60
     * seconds and runs syncNetworkLocation on the service scope; the timeout releases the lock if
     * nothing else does.
     */
    private val networkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                networkWakeLock.acquire(60_000L)
                scope.launch { syncNetworkLocation(this@LocationService) }
            }
        }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The channel has to exist before startForeground posts the notification into it.
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW),
        )
        // Entering the foreground in onCreate, with the location type given explicitly, happens
        // right after the service starts.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        networkWakeLock = getSystemService(PowerManager::class.java)!!.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "where:network")
        // The source's status callback writes straight into the session's statusFlow, so
        // app.session must be a SessionImpl.
        locationSource = LocationSourceImpl(FdroidLocationProvider(this)) { (app.session as SessionImpl).statusFlow.value = it }
        publisher = LocationPublisher(Holder(locationClient), Holder(this), LocationService, scope, SendResultReporter(this))
        scope.launch { collectLocationSource(this@LocationService, this) }
        // Each value of the sharing flag rebuilds the notification and then either refreshes the
        // source or stops the service.
        scope.launch { userStore.isSharingLocation.collect { onSharingChanged(it) } }
        // Unregistered in onDestroy; onAvailable can fire soon after registering when a default
        // network is already up.
        getSystemService(ConnectivityManager::class.java)!!.registerDefaultNetworkCallback(networkCallback)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A friend_id extra queues that one friend for the next fix; without the extra, the
        // publisher's forced flag is set instead. Either way, a current-location request follows.
        if (intent?.action == ACTION_FORCE_PUBLISH) {
            val friendId = intent.getStringExtra("friend_id")
            if (friendId != null) pendingFriendIds.trySend(friendId) else publisher.forced = true
            requestLocationUpdate(LocationUpdateReason.LOCATION_UPDATE, true)
        }
        // START_STICKY has the system recreate the service after it is killed; the restart passes
        // a null intent, which matches no action.
        return START_STICKY
    }

    override fun onDestroy() {
        // Teardown releases the network callback, the source and the wake lock before cancelling
        // the scope; the isHeld check matters because release throws on a lock that is not held.
        getSystemService(ConnectivityManager::class.java)!!.unregisterNetworkCallback(networkCallback)
        (locationSource as LocationSourceImpl).stop()
        if (networkWakeLock.isHeld) networkWakeLock.release()
        scope.cancel()
        super.onDestroy()
    }

    /** Sharing on listens for fixes; sharing off shows the stopped notice and stops the service. */
    private fun onSharingChanged(sharing: Boolean) {
        // The notification is rebuilt first, so it already reads "sharing" or "stopped" before the
        // service detaches from it.
        getSystemService(NotificationManager::class.java)!!.notify(NOTIFICATION_ID, buildNotification())
        if (sharing) {
            (locationSource as LocationSourceImpl).refresh()
        } else {
            // DETACH leaves the stopped notice visible after the service ends instead of removing
            // it.
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
            stopSelf()
        }
    }

    fun buildNotification(): Notification {
        val sharing = userStore.isSharingLocation.value
        // Tapping the notification opens the app's launch activity; the flag makes the
        // PendingIntent immutable.
        val open = PendingIntent.getActivity(this, 0, packageManager.getLaunchIntentForPackage(packageName), PendingIntent.FLAG_IMMUTABLE)
        // The notification is ongoing only while sharing, so the stopped notice can be swiped
        // away.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(if (sharing) R.string.notification_sharing else R.string.notification_stopped))
            .setContentIntent(open)
            .setOngoing(sharing)
            .build()
    }

    /**
     * Reads the flag at call time, so the send loop in onLocationUpdate notices sharing being
     * switched off between two ids.
     */
    fun canPublish(): Boolean = userStore.isSharingLocation.value

    /** Whether a network sync sends our location too. */
    fun sendsLocationOnSync(): Boolean = canPublish()

    /**
     * Hands a fix to the publisher while sharing is on, and sends it at once to each friend queued
     * by ACTION_FORCE_PUBLISH.
     */
    fun onLocationUpdate(scope: CoroutineScope, location: Pair<Double, Double>?) {
        if (location == null) return
        // lastUpdate is in milliseconds, while UserLocation gets seconds; for example, 123_456_789
        // ms becomes 123_456.
        lastUpdate = now()
        (app.session as SessionImpl).userLocation.value = UserLocation("", location.first, location.second, lastUpdate / 1000)
        if (userStore.isSharingLocation.value) {
            // A heartbeat is due once the interval has passed, even without movement.
            if (publisher.isIntervalElapsed()) publisher.heartbeat = true
            publisher.updateLocation(location.first, location.second)
        }
        // Drains the queue without suspending, since tryReceive returns at once; the loop ends
        // when sharing is off or the channel is empty.
        while (true) {
            // Ids still queued stay for a later location.
            if (!canPublish()) break
            val friendId = pendingFriendIds.tryReceive().getOrNull() ?: break
            // The stamp is read separately for each friend, just before that friend's send is
            // launched.
            val sharingStamp = locationClient.sharingStamp()
            // Paused friends are dequeued but sent nothing.
            if (!userStore.effectivelyPausedIds().contains(friendId)) {
                // Each send runs in its own coroutine on the caller's scope, so a slow friend
                // doesn't hold back the loop; all queued friends get this same fix.
                scope.launch { sendDeferredLocation(this@LocationService, friendId, location, sharingStamp) }
            }
        }
        // Refresh the location source at most once every 30 seconds.
        val now = now()
        // For example, with lastSourceRefresh at 0, a fix at 45_000 refreshes; a fix at 60_000 is
        // only 15 s later and does not, and the next refresh waits until 75_000.
        if (now - lastSourceRefresh >= 30000L) {
            lastSourceRefresh = now
            (locationSource as LocationSourceImpl).refresh()
        }
    }

    /** Asks for a fresh fix, after a network sync ([success] tells how it went) or a forced publish. */
    fun requestLocationUpdate(reason: LocationUpdateReason, success: Boolean) {
        // success is only logged; the fix is requested whatever the sync outcome was.
        Log.d(TAG, "Location update requested: $reason (sync ok: $success)")
        scope.launch {
            // When the provider has no current fix, the request ends without any update.
            val fix = (locationSource as LocationSourceImpl).provider.currentLocation() ?: return@launch
            // Passes this coroutine as the scope, so deferred sends run as its children under the
            // service scope.
            onLocationUpdate(this, fix.latitude to fix.longitude)
        }
    }

    /**
     * Only logs the outcome; nothing is stored.
     */
    fun recordSendResult(reason: LocationUpdateReason, success: Boolean, sinceLastSuccessMs: Long?, lastUpdate: Long) {
        Log.d(TAG, "$reason send ${if (success) "ok" else "failed"}; last success ${sinceLastSuccessMs}ms before, fix at $lastUpdate")
    }

    /**
     * The companion is also the LocationServiceCompanion that onCreate hands to the publisher.
     */
    companion object : LocationServiceCompanion() {
        const val ACTION_FORCE_PUBLISH = "net.af0.where.ACTION_FORCE_PUBLISH"
        private const val CHANNEL_ID = "location_sharing"
        private const val NOTIFICATION_ID = 1
        private const val TAG = "LocationService"
    }
}
