/*
 * Does nothing until both a map and a user location exist, then centers at most once per
 * hasCentered flag. When the store already holds a last camera, it skips centering and leaves the
 * flag false.
 */
package app.location

import android.content.Context
import androidx.compose.runtime.MutableState
import net.af0.where.WhereApplication
import net.af0.where.model.UserLocation
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

/**
 * Centers the map camera on the user's location once, unless a last map
 * camera position is already stored.
 */
class MapCameraInitializer(
		private val userLocation: UserLocation?,
		private val context: Context,
		private val mapState: MutableState<MapLibreMap?>,
		private val hasCentered: MutableState<Boolean>,
) {
	suspend fun initialize() {
		val map = mapState.value ?: return
		val loc = userLocation ?: return
		// Once the flag is set, every later call returns here, before the store is read.
		if (hasCentered.value) return
		val app = context.applicationContext as? WhereApplication ?: throw IllegalStateException(
			"Context must be an instance of WhereApplication or provide one")
		val lastCameraFlow = app.userStore.getLastMapCamera()
		if (lastCameraFlow.value == null) {
			// Animates to zoom 14 over 300 ms; this is the only path that sets hasCentered.
			map.animateCamera(
				CameraUpdateFactory.newLatLngZoom(LatLng(loc.lat, loc.lng), 14.0),
				300,
			)
			hasCentered.value = true
		}
	}
}
