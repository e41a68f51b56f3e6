package app.location

/**
 * Pairs a sent fix with its stationary flag.
 */
internal data class Sent(
    val fix: GeoFix,
    val stationary: Boolean,
)
