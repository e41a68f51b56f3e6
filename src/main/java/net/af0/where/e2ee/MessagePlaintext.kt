package net.af0.where.e2ee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Decrypted payload of an E2EE message. */
@Serializable
sealed class MessagePlaintext {
    /**
     * One location update. [precision] picks how finely the coordinates and accuracy are resolved
     * by [blur]. [stationary] is a sender-side flag carried with the message.
     */
    @Serializable @SerialName("location")
    data class Location(
        val lat: Double,
        val lng: Double,
        val acc: Double,
        val ts: Long,
        val precision: LocationPrecision = LocationPrecision.FINE,
        val stationary: Boolean = false,
    ) : MessagePlaintext() {
        /**
         * Roughly 1 km grid: rounds each coordinate to 2 decimal places and raises `acc` to at least
         * 1100 m. Locations that are not [LocationPrecision.COARSE] are returned unchanged.
         */
        fun blur(): Location = if (precision == LocationPrecision.COARSE) {
            // Example: lat 37.77493 becomes rint(3777.493)/100 = 37.77, and acc 50 becomes 1100.
            // rint rounds halves to even, so 0.125 gives 12.5 → 12 → 0.12.
            copy(
                lat = Math.rint(lat * 100) / 100.0,
                lng = Math.rint(lng * 100) / 100.0,
                acc = Math.max(acc, 1100.0),
            )
        } else {
            // The same instance comes back, not a copy.
            this
        }
    }

    /** The sender stopped sharing with us. */
    @Serializable @SerialName("stopped_sharing")
    data class StoppedSharing(val ts: Long) : MessagePlaintext()

    /** Keepalive only, carrying no location. */
    @Serializable @SerialName("keepalive")
    class Keepalive : MessagePlaintext()
}
