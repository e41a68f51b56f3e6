package app.location

import android.os.Looper
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import net.af0.where.e2ee.ConnectionStatus

/**
 * The location service's source: fixes of the best enabled provider go to [updates] as
 * (latitude, longitude); send results go on to [onStatus], the connection status.
 */
class LocationSourceImpl(
    val provider: FdroidLocationProvider,
    private val onStatus: (ConnectionStatus) -> Unit,
) : SharingSink {
    class Updates {
        val flow = MutableSharedFlow<Pair<Double, Double>?>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    val updates = Updates()
    private val listener = LocationCallbackListener { updates.flow.tryEmit(it.latitude to it.longitude) }
    private var listening: String? = null

    /** Listens on the best enabled provider, moving over when another one has become the best. */
    fun refresh() {
        val best = provider.bestEnabledProvider()
        if (best == listening) return
        stop()
        if (best == null) return
        try {
            provider.locationManager.requestLocationUpdates(best, UPDATE_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
            listening = best
        } catch (e: SecurityException) {
            reportFailure(e)
        }
    }

    fun stop() {
        provider.locationManager.removeUpdates(listener)
        listening = null
    }

    override fun reportStatus(status: ConnectionStatus) = onStatus(status)

    override fun reportFailure(failure: Throwable) = onStatus(ConnectionStatus.Error(failure.message ?: failure.toString()))

    private companion object {
        const val UPDATE_INTERVAL_MS = 10_000L
    }
}
