/*
 * Returns an update carrying the given name, or no persistence when the friend entry is missing.
 */
package net.af0.where.e2ee

internal suspend fun renameFriend(
    sanitized: String,
    entry: FriendEntry?,
): Pair<PersistenceAction, Unit> {
    if (entry == null) return PersistenceAction.None to Unit
    val updated = entry.copy(name = sanitized)
    return PersistenceAction.Update(updated) to Unit
}
