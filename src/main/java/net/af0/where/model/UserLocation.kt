package net.af0.where.model

import java.util.HashMap

/** A user's last known position; [timestamp] is in seconds. */
data class UserLocation(val userId: String, val lat: Double, val lng: Double, val timestamp: Long)

/**
 * Reduces to the most-recent update per user, keeping the original order.
 * On equal timestamps the later entry in the list wins.
 */
fun newestPerUser(updates: List<UserLocation>): List<UserLocation> {
    // Zero or one entry cannot hold duplicates, so the same list comes back uncopied.
    if (updates.size < 2) return updates
    val keepIndex = HashMap<String, Int>()
    updates.forEachIndexed { i, loc ->
        val prev = keepIndex[loc.userId]
        if (prev == null || loc.timestamp >= updates[prev].timestamp) {
            keepIndex[loc.userId] = i
        }
    }
    // One entry per user survives, at its recorded index, so input order is kept.
    return updates.filterIndexed { i, loc -> keepIndex[loc.userId] == i }
}
