package net.af0.where.e2ee

/**
 * Drops pending invites past their retention window, then returns the
 * unconfirmed friends whose last receive is older than the expiry window.
 */
suspend fun collectUnconfirmedExpired(scope: E2eeStore.MetadataScope, now: Long): List<FriendEntry> {
    val activeInvites = mutableListOf<PendingInvite>()
    val expiredInvites = mutableListOf<PendingInvite>()
    for (inv in scope.pendingInvites) {
        // Inclusive bound: an invite is still active at exactly retainUntil().
        if (now <= inv.retainUntil()) activeInvites.add(inv) else expiredInvites.add(inv)
    }
    // The list is written back only when at least one invite expired.
    if (expiredInvites.isNotEmpty()) {
        scope.pendingInvites = activeInvites
    }

    val result = mutableListOf<FriendEntry>()
    for (entry in scope.friends) {
        // Same 172800 cutoff as expiredFriendAction; these entries are only collected here, not
        // deleted.
        if (!entry.isConfirmed && now - entry.lastRecvTs > 172800L) {
            result.add(entry)
        }
    }
    return result
}
