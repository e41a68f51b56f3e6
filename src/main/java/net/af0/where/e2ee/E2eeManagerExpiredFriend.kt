/*
 * Asks for deletion of an unconfirmed friend whose last receive is more than 172800 before now;
 * otherwise no action.
 */
package net.af0.where.e2ee

suspend fun expiredFriendAction(
    entry: FriendEntry?,
    scope: E2eeStore.MetadataScope,
    now: Long,
): Pair<PersistenceAction, Unit> {
    if (entry != null && !entry.isConfirmed) {
        if (now - entry.lastRecvTs > 172800L) {
            return Pair(PersistenceAction.Delete, Unit)
        }
    }
    return Pair(PersistenceAction.None, Unit)
}
