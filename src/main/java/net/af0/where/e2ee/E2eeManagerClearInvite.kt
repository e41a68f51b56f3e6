package net.af0.where.e2ee

/** Drop a pending invite. No-op if it is unknown. */
suspend fun clearInvite(scope: E2eeStore.MetadataScope, ekPub: InvitePublicKey) {
    val filtered = mutableListOf<PendingInvite>()
    for (p in scope.pendingInvites) {
        // Every invite with this key is removed, not just the first.
        if (p.qrPayload.ekPub != ekPub) filtered.add(p)
    }
    scope.pendingInvites = filtered
}
