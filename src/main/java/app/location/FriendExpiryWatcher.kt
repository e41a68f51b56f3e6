package app.location

import kotlinx.coroutines.delay

/**
 * Waits for the soonest-expiring entry of an expiry map (friend id to
 * epoch seconds), then clears that friend's expiry and pauses the
 * friend unless already paused.
 */
class FriendExpiryWatcher(
    val owner: LocationViewModel,
) {
    suspend operator fun invoke(expiryMap: Map<String, Long>) {
        if (expiryMap.isEmpty()) {
            return
        }
        // clock() gives milliseconds, and expiries are compared in seconds.
        val nowSeconds = owner.clock() / 1000L
        // Only the soonest entry is handled per call.
        val soonest = expiryMap.entries.minByOrNull { it.value } ?: return
        val friendId = soonest.key
        val expSeconds = soonest.value
        val delaySeconds = expSeconds - nowSeconds
        if (delaySeconds > 0L) {
            // For example, with now at 100 s and expiry at 130 s, this waits 30_000 ms. A past
            // expiry acts at once.
            delay(delaySeconds * 1000L)
        }
        // Act only if the stored expiry for this friend is still the one waited for.
        val still = owner.userStore.friendExpiresAt.value[friendId]
        // The expiry is read again after the wait, because it may have changed or been cleared
        // meanwhile.
        if (still == null || still != expSeconds) {
            return
        }
        owner.userStore.setFriendExpiry(friendId, null)
        if (friendId !in owner.userStore.pausedFriendIds.value) {
            owner.pauseFriend(friendId)
        }
    }
}
