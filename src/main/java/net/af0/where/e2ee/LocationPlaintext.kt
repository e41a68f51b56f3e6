package net.af0.where.e2ee

import kotlin.math.max
import kotlin.math.round
import kotlinx.serialization.Serializable

/**
 * Plaintext shape of a location payload.
 *
 * `precision` and `stationary` are optional and default to FINE and false.
 */
@Serializable
data class LocationPlaintext(
    val lat: Double,
    val lng: Double,
    val acc: Double,
    val ts: Long,
    val precision: LocationPrecision = LocationPrecision.FINE,
    val stationary: Boolean = false,
) {
    /**
     * Downgrade for [LocationPrecision.COARSE]: rounds latitude/longitude to 2 decimal places
     * (≈1 km). Accuracy is bumped to at least 1100 m to match the rounding.
     */
    fun blur(): LocationPlaintext = when (precision) {
        // Example: lat 37.7749 gives round(3777.49) = 3777, so 37.77. An acc of 5 becomes 1100,
        // while 2000 stays. Exact halves round to the even neighbour.
        LocationPrecision.COARSE -> {
            copy(
                lat = round(lat * 100) / 100,
                lng = round(lng * 100) / 100,
                acc = max(acc, 1100.0),
            )
        }
        else -> this
    }
}
