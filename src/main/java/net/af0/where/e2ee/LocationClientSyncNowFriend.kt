package net.af0.where.e2ee

/**
 * Per-friend step of [syncNow]: when sharing is off for [entry] (globally or paused), retries an
 * owed stop first; then flushes the friend's outbox and polls the friend.
 */
internal suspend fun LocationClient.syncNowFriend(entry: FriendEntry, sharingEnabled: Boolean, pausedFriendIds: Set<String>) {
    // Being paused for this one friend counts the same as sharing being off globally.
    val effectivelyOn = sharingEnabled && entry.id !in pausedFriendIds
    if (!effectivelyOn) {
        // The owed stop is retried before the outbox flush and the poll below.
        retryOwedStopLocked(entry.id)
    }
    processOutbox(entry.id)
    pollFriend(entry.id, !effectivelyOn)
}
