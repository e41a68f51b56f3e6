/*
 * Acts as a (Context) -> MapView factory: each call creates a MapView, loads the map
 * asynchronously with a listener built from onMapReady and mapHolder, and stores the view in
 * mapViewState.
 */
package app.location

import android.content.Context
import androidx.compose.runtime.MutableState
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

internal class MapViewFactory(
    private val onMapReady: (Style) -> Unit,
    private val mapHolder: MutableState<MapLibreMap?>,
    private val mapViewState: MutableState<MapView?>,
) : (Context) -> MapView {
    override fun invoke(ctx: Context): MapView {
        val mapView = MapView(ctx)
        val listener = MapCameraInitializer2(ctx, onMapReady, mapHolder)

        mapView.getMapAsync(listener)

        mapViewState.value = mapView
        return mapView
    }
}
