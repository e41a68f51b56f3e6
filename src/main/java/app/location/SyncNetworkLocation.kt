/*
 * Runs one network sync, then requests a location update whose flag records whether the sync
 * succeeded. The publisher is reset and resumed first, and the network wake lock, if held, is
 * released on every exit.
 */
package app.location

import java.util.concurrent.CancellationException

import net.af0.where.LocationService

  suspend fun syncNetworkLocation(service: LocationService) {
    val publisher = service.publisher
    publisher.lastSendTime = 0L
    publisher.resume()
    try {
      service.locationClient.syncNow(service.userStore.effectivelyPausedIds(), service.sendsLocationOnSync())
      service.requestLocationUpdate(LocationUpdateReason.NETWORK, true)
    } catch (e: CancellationException) {
      // Cancellation is rethrown so it is not treated as a failed sync.
      throw e
    } catch (e: Exception) {
      service.requestLocationUpdate(LocationUpdateReason.NETWORK, false)
    } finally {
      // The wake lock is held for the duration of the network sync.
      if (service.networkWakeLock.isHeld) {
        service.networkWakeLock.release()
      }
    }
  }
