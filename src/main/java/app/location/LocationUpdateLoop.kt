package app.location

import kotlinx.coroutines.CoroutineScope
import net.af0.where.LocationService

// Coroutine body that runs the service's location update loop
class LocationUpdateLoop(
    @JvmField val service: LocationService,
) : suspend (CoroutineScope) -> Unit {
    /**
     * scope is unused. This returns when locationUpdateLoop returns.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        service.locationUpdateLoop()
    }
}
