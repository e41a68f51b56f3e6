package app.location

import android.content.Context
import android.location.Location
import android.location.LocationManager

/** Fixes from the platform's LocationManager, without Play services. */
class FdroidLocationProvider(context: Context) {
    val locationManager: LocationManager = context.getSystemService(LocationManager::class.java)!!

    /** GPS when it is on, else the network provider; null when both are off. */
    fun bestEnabledProvider(): String? =
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { locationManager.isProviderEnabled(it) }

    /** The newest last-known fix of either provider; throws SecurityException without permission. */
    fun lastLocation(): Location? =
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
}
