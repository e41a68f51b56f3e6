/*
 * Wraps a plain function as an Android LocationListener so that only location fixes reach it.
 */
package app.location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class LocationCallbackListener(val callback: (Location) -> Unit) : LocationListener {
    override fun onLocationChanged(loc: Location) {
        callback(loc)
    }

    /**
     * Provider enable, disable and status events are ignored.
     */
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
}
