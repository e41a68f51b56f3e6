/*
 * Rebuilds the pending list, stamping the current time as exportedAt on every invite with the
 * matching key; the others pass through unchanged.
 */
package net.af0.where.e2ee

/** Record that [ekPub]'s invite was exported. */
suspend fun markInviteExported(scope: E2eeStore.MetadataScope, ekPub: InvitePublicKey) {
    val updated = mutableListOf<PendingInvite>()
    for (p in scope.pendingInvites) {
        if (p.qrPayload.ekPub == ekPub) {
            val now = currentTimeSeconds()
            updated.add(p.copy(exportedAt = now))
        } else {
            updated.add(p)
        }
    }
    scope.pendingInvites = updated
}
