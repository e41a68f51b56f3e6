/*
 * Holds a GeoFix together with a stationary flag.
 */
package app.location

internal data class SentFix(
    val fix: GeoFix,
    val stationary: Boolean,
)
