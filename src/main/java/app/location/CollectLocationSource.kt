package app.location

import kotlinx.coroutines.CoroutineScope

import net.af0.where.LocationService

/**
   * Hands every update of the service's location source to the service; never returns.
   */
  internal suspend fun collectLocationSource(service: LocationService, scope: CoroutineScope) {
    (service.locationSource as LocationSourceImpl).updates.flow
      .collect { location -> service.onLocationUpdate(scope, location) }
  }
