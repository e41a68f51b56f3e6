package app.location

import app.work.SendResultReporter
import app.common.Holder
import app.service.LocationServiceCompanion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import net.af0.where.LocationService
import net.af0.where.e2ee.LocationClient
import kotlin.coroutines.coroutineContext
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Only the daemon launched from publishLoop sends. Callers just set flags or the fix and signal
 * it, so scheduling state is changed by one coroutine at a time.
 */
class LocationPublisher(
    private val clientHolder: Holder<LocationClient>,
    private val serviceHolder: Holder<LocationService>,
    private val clock: LocationServiceCompanion,
    private val scope: CoroutineScope,
    private val callback: SendResultReporter?,
) {
    private var location: GeoFix? = null
    var forced = false
    internal var lastSendTime: Long = 0
    var heartbeat = false
    private var nextDeadline: Long = 0
    private var lastPublished: SentFix? = null
    // Wall-clock time of the last successful (acknowledged) published update.
    private var lastSuccessTime: Long = 0
    private var paused = false
    private var generation = 0

    // Incremented on every listener notification so publishNowForTesting
    // can tell whether a send attempt finished while it was waiting.
    private var generationForTest = 0L

    // Whether the last notified send attempt succeeded.
    var lastResultForTest = false

    // Daemon publish machinery. The long-lived coroutine is the only path that
    // sends; updateLocation/resume only signal it. A CONFLATED channel keeps at
    // most one pending signal, so a burst of GPS fixes during a parked wait
    // wakes the daemon once and it re-evaluates the schedule.
    private val daemonSignal = Channel<Unit>(capacity = Channel.CONFLATED)
    internal val publishEligible = MutableStateFlow(false)
    private var daemon: Job? = null

    private val sendPolicy = SendPolicy()

    /**
     * Storing the fix and signalling lets a burst of fixes collapse into one re-evaluation of the
     * schedule.
     */
    fun updateLocation(
            latitude: Double,
            longitude: Double,
    ) {
        location = GeoFix(latitude, longitude)
        resume()
    }

    fun isIntervalElapsed(): Boolean {
        val now = clock.now()
        // Tolerate clock rewinds: pull lastSendTime/nextDeadline back so a
        // stale future value can't hold off sends after the clock jumps back.
        if (lastSendTime > now) lastSendTime = now
        val maxWait = sendPolicy.heartbeatIntervalMs
        if (nextDeadline > now + maxWait) nextDeadline = now + maxWait
        // With a slop, a heartbeat counts as due slightly early. For example, a 60000 ms interval
        // with 5000 ms slop is elapsed once 55000 ms have passed since the last send.
        return now - lastSendTime >= maxWait - sendPolicy.heartbeatSlopMs
    }

    /** Clear the paused state, make sure the daemon runs and wake it. */
    fun resume() {
        paused = false
        launchPublisher()
        // This is set to true before signalling, so a waiter on publishEligible cannot see a stale
        // false from before the daemon has run.
        publishEligible.value = true
        daemonSignal.trySend(Unit)
    }

    /** Launch the long-lived publish daemon; safe to call multiple times. */
    fun launchPublisher() {
        // A finished or cancelled job is replaced, so resume() can restart the daemon.
        if (daemon?.isActive == true) return
        daemon = scope.launch { ShareStateResetter(this@LocationPublisher).run() }
    }

    /**
     * The loop never returns normally; it ends only through cancellation or a thrown exception.
     */
    internal suspend fun publishLoop(): Nothing {
        while (true) {
            val delayMs = timeUntilNextPublish()
            if (delayMs != null && delayMs <= 0L) {
                publishEligible.value = true
                try {
                    performSend()
                } catch (ec: Throwable) {
                    // This rethrows if the daemon was cancelled, so cancellation is not reported
                    // as a failed send.
                    coroutineContext.ensureActive()
                    nextDeadline = clock.now() + sendPolicy.heartbeatIntervalMs
                    notifyListener(UpdateReason.LOCATION, success = false, sinceLastSuccessMs = null, error = ec)
                }
            } else {
                // False means the daemon is parked or idle, which publishNowForTesting waits
                // for.
                publishEligible.value = false
                // Non-null delay → parked state: block until either the delay
                // expires or an updateLocation()/resume() call signals a state change.
                // Null delay → idle state: block until a signal arrives.
                if (delayMs == null) daemonSignal.receive()
                else select<Unit> {
                    daemonSignal.onReceive { }
                    onTimeout(delayMs) { }
                }
            }
        }
    }

    /**
     * Milliseconds until the daemon should next publish, or null if nothing is
     * scheduled (paused, no fix yet, or no heartbeat due and not moved far
     * enough). Also pulls lastSendTime/nextDeadline back after a clock rewind.
     *
     * Forced updates publish immediately. Otherwise the deadline is the later
     * of the minimum interval after the last send and [nextDeadline].
     */
    fun timeUntilNextPublish(): Long? {
        val currentFix = location
        if (!paused && currentFix != null) {
            val now = clock.now()
            if (lastSendTime > now) lastSendTime = now
            if (nextDeadline > now + sendPolicy.heartbeatIntervalMs) {
                nextDeadline = now + sendPolicy.heartbeatIntervalMs
            }

            if (forced) return 0L

            // With no send yet, only nextDeadline gates the publish. For example, lastSendTime
            // 1000 with a 30000 ms minimum gives 31000, so at now 10000 the result is 21000.
            val minIntervalDeadline = if (lastSendTime == 0L) 0L else lastSendTime + sendPolicy.minIntervalMs
            val stateDeadline = max(minIntervalDeadline, nextDeadline)

            val last = lastPublished
            var moved = last == null
            if (!moved && last != null && last.stationary) {
                // A stationary last fix always counts as moved
                moved = true
            }
            if (!moved && last != null) {
                val distance = distanceMeters(
                    last.fix.latitude, last.fix.longitude,
                    currentFix.latitude, currentFix.longitude
                )
                if (distance >= sendPolicy.minDistanceMeters) {
                    moved = true
                }
            }

            // When neither holds, this returns null and the daemon waits for a signal with no
            // timeout.
            if (heartbeat || moved) return stateDeadline - now
        }
        return null
    }

    private fun sendReason(): UpdateReason = when {
        forced -> UpdateReason.FORCED
        heartbeat -> UpdateReason.HEARTBEAT
        else -> UpdateReason.LOCATION
    }

    /**
     * Records the outcome of a send attempt and reports it to the callback.
     * Failures thrown by the callback are swallowed.
     */
    private suspend fun notifyListener(reason: UpdateReason, success: Boolean, sinceLastSuccessMs: Long?, error: Throwable?) {
        generationForTest++
        lastResultForTest = success
        // Without this, a callback throwing after a successful send would be caught as a send
        // failure and retried.
        runCatching {
            callback?.onHeartbeatResult(reason, success, sinceLastSuccessMs, error)
        }
    }

    private suspend fun performSend() {
        val reason = sendReason()
        val gen = generation
        val lastSuccess = if (lastSuccessTime == 0L) null else clock.now() - lastSuccessTime
        val delays = sendPolicy.retryDelaysMs
        var lastError: Throwable? = null

        // The range is inclusive: one first attempt plus one retry per delay, so two delays give
        // three attempts.
        for (attempt in 0 .. delays.size) {
            if (attempt > 0) delay(delays[attempt - 1])

            // An attempt whose generation changed meanwhile is dropped without notifying.
            if (generation != gen) return
            val loc = location ?: return
            val sharingStamp = clientHolder.value.sharingStamp()
            val service = serviceHolder.value
            // Once paused, timeUntilNextPublish returns null until resume(). A failure is reported
            // only if an earlier attempt already failed.
            if (!service.canPublish()) {
                paused = true
                if (attempt > 0) {
                    notifyListener(reason, success = false, sinceLastSuccessMs = lastSuccess, error = lastError)
                }
                return
            }

            // Flags are cleared and the send time is stamped before sending, so a failed attempt
            // still counts toward the minimum interval.
            forced = false
            heartbeat = false
            lastSendTime = clock.now()
            try {
                clientHolder.value.sendLocation(loc.latitude, loc.longitude, service.userStore.effectivelyPausedIds(), false, sharingStamp)
                if (generation != gen) return
                lastPublished = SentFix(loc, stationary = false)
                lastSuccessTime = clock.now()
                // After a success only the minimum interval and a heartbeat or movement gate the
                // next send.
                nextDeadline = 0L
                notifyListener(reason, success = true, sinceLastSuccessMs = lastSuccess, error = null)
                return
            } catch (ec: Throwable) {
                lastError = ec
            }
            coroutineContext.ensureActive()
        }
        // Exhausted all retries: wait a full heartbeat interval after the last attempt
        if (generation == gen) {
            nextDeadline = lastSendTime + sendPolicy.heartbeatIntervalMs
            notifyListener(reason, success = false, sinceLastSuccessMs = lastSuccess, error = lastError)
        }
    }

    /**
     * Requests a publish now (as a heartbeat once the interval has elapsed),
     * waits until the daemon parks and reports what happened.
     */
    suspend fun publishNowForTesting(): PublishNowResult {
        if (isIntervalElapsed()) {
            heartbeat = true
        }
        val n = generationForTest
        resume()
        // This suspends until the daemon parks or goes idle after acting on the signal.
        publishEligible.firstOrNull { eligible -> !eligible } ?: return PublishNowResult.Unavailable
        // A changed counter means a send attempt finished while waiting.
        if (generationForTest != n) {
            if (lastResultForTest) return PublishNowResult.Succeeded
            return PublishNowResult.Failed
        }
        val delay = timeUntilNextPublish() ?: return PublishNowResult.NotScheduled
        // Negative delays are clamped, since an overdue publish is reported as zero.
        return PublishNowResult.Scheduled(max(delay, 0L))
    }

}

// Haversine distance in meters (Earth's mean diameter 12,742 km).
private fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val toRadians = 0.017453292519943295
    val dLng = (lng2 - lng1) * toRadians
    val halfDLat = (lat2 - lat1) * toRadians / 2
    val latTerm = sin(halfDLat) * sin(halfDLat)
    val cosProduct = cos(lat2 * toRadians) * cos(lat1 * toRadians)
    val halfDLng = dLng / 2
    val h = sin(halfDLng) * (sin(halfDLng) * cosProduct) + latTerm
    // Clamping to 1.0 keeps asin defined when rounding pushes sqrt(h) slightly above 1.
    return asin(min(1.0, sqrt(h))) * 1.2742E07
}
