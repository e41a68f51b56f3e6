/*
 * Adapts Android Location fixes to the LocationSource's onLocation callback, passing latitude,
 * longitude and an optional bearing in degrees as Double.
 */
package app.location

import android.location.Location
import platform.LocationSource

// Passes each location fix to the source's current callback, if one is set.
internal class LocationCallbackAdapter(
    private val source: LocationSource,
    private val variant: Int,
) : (Location) -> Unit {
    override fun invoke(loc: Location) {
        when (variant) {
            0 -> {
                // A fix without a bearing sends null rather than 0, so receivers can tell "no
                // heading" from "due north".
                source.onLocation?.invoke(
                    loc.latitude,
                    loc.longitude,
                    if (loc.hasBearing()) loc.bearing.toDouble() else null,
                )
            }

            else -> {
                source.onLocation?.invoke(
                    loc.latitude,
                    loc.longitude,
                    if (loc.hasBearing()) loc.bearing.toDouble() else null,
                )
            }
        }
    }
}
