/*
 * Once the map is ready, this places the camera at the last cached position from the user store,
 * or at a fixed default, and turns off rotate gestures. It then loads the style from a string
 * resource and passes the map, onLoaded and mapHolder to a MapReadyCallback to continue.
 */
package app.location

import androidx.compose.runtime.MutableState
import net.af0.where.WhereApplication
import net.af0.where.R
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.OnMapReadyCallback
import org.maplibre.android.maps.Style

internal class MapCameraInitializer2(
    private val context: android.content.Context,
    private val onLoaded: (Style) -> Unit,
    private val mapHolder: MutableState<MapLibreMap?>,
) : OnMapReadyCallback {
    override fun onMapReady(map: MapLibreMap) {
        // Throws if the application context is not a WhereApplication, because the cached camera
        // is read from its userStore.
        val app = context.applicationContext as? WhereApplication
            ?: throw IllegalStateException("Context must be an instance of WhereApplication or provide one")
        val cachedCamera = app.userStore.getLastMapCamera().value
        val cameraPosition = CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder()
                .target(cachedCamera?.let { (lat, lng, _) -> LatLng(lat, lng) } ?: LatLng(37.33, -122.03))
                .zoom(cachedCamera?.third?.toDouble() ?: 10.0)
                .build(),
        )
        map.moveCamera(cameraPosition)
        map.uiSettings.isRotateGesturesEnabled = false
        map.setStyle(Style.Builder().fromUri(context.getString(R.string.map_style_url)), MapReadyCallback(map, onLoaded, mapHolder))
    }
}
