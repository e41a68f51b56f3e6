package app.location

/** A location fix in degrees. */
data class GeoFix(
    val latitude: Double,
    val longitude: Double,
)
