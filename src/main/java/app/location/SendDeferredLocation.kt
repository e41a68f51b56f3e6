/*
 * Sends one deferred location to a single friend under the given sharing stamp, logging rather
 * than propagating any failure.
 */
package app.location

import android.util.Log

import net.af0.where.LocationService

internal suspend fun sendDeferredLocation(
  service: LocationService,
  friendId: String,
  location: Pair<Double, Double>,
  sharingStamp: Long,
  ) {
    try {
      service.locationClient.sendLocationToFriend(
        friendId,
        location.first,
        location.second,
        stamp = sharingStamp,
        )
    } catch (e: Exception) {
      Log.e("LocationService", "Failed to send deferred location to $friendId: ${e.message}")
    }
  }
