/*
 * Feeds a UserLocation into the map's location component as a forced update, building an Android
 * Location with fixed accuracy and the current time.
 */
package app.location

import android.location.Location
import androidx.compose.runtime.State
import net.af0.where.model.UserLocation
import org.maplibre.android.maps.MapLibreMap

suspend fun updateLocation(
    location: UserLocation?,
    mapState: State<MapLibreMap?>,
    actualBearing: Double?,
) {
    mapState.value?.also { map ->
        if (location != null) {
            val locationComponent = map.locationComponent
            // A fix is applied only when the component is activated and enabled; a null location or
            // null map does nothing.
            if(locationComponent.isLocationComponentActivated) {
                if (locationComponent.isLocationComponentEnabled) {
                    // Accuracy is fixed at 10.0 metres and the time is set to now, so every forced
                    // fix looks fresh whenever the UserLocation was produced.
                    val newLocation = Location("where")
                    newLocation.latitude = location.lat
                    newLocation.longitude = location.lng
                    newLocation.accuracy = 10.0f
                    newLocation.time = System.currentTimeMillis()
                    // With a null actualBearing, the bearing is left unset rather than set to 0.
                    if (actualBearing != null) {
                        newLocation.bearing = actualBearing.toFloat()
                    }
                    locationComponent.forceLocationUpdate(newLocation)
                }
            }
        }
    }
}
