/*
 * Location precision levels; only COARSE makes blur round coordinates and widen accuracy.
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

@Serializable
enum class LocationPrecision {
    FINE,
    COARSE,
}
