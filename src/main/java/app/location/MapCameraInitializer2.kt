package app.location

import androidx.compose.runtime.MutableState
import net.af0.where.WhereApplication
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style

internal class MapCameraInitializer2(
    private val context: android.content.Context,
    private val onLoaded: (Style) -> Unit,
    private val mapHolder: MutableState<MapLibreMap?>,
) {
    fun setupMap(map: MapLibreMap) {
        // Throws unless the application context is a WhereApplication.
        val app = context.applicationContext as? WhereApplication
            ?: throw IllegalStateException("Context must be an instance of WhereApplication or provide one")
        val cachedCamera = app.userStore.getLastMapCamera().value
        // Uses the last saved target and zoom; with none saved, fixed coordinates at zoom 10.
        val cameraPosition = toCameraPosition2(
            CameraPosition(
                cachedCamera?.let { (lat, lng, _) -> LatLng(lat, lng) } ?: LatLng(37.33, -122.03),
                cachedCamera?.third?.toDouble() ?: 10.0,
                -1.0,
                -1.0,
                null,
            ),
        )
        map.g()
        map.d.g(map, cameraPosition, null)
        map.b.d(false)
        map.k(MapReadyCallback(map, onLoaded, mapHolder))
    }
}
