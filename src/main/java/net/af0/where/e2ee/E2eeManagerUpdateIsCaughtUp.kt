/*
 * Chooses the persistence action for a friend's caught-up flag, writing nothing when the flag is
 * unchanged or the friend is missing.
 */
package net.af0.where.e2ee

suspend fun updateIsCaughtUp(
  entry: FriendEntry?,
  scope: E2eeStore.MetadataScope,
  isCaughtUp: Boolean,
): Pair<PersistenceAction, Unit> =
  if (entry != null && entry.isCaughtUp != isCaughtUp) {
    PersistenceAction.Update(entry.copy(isCaughtUp = isCaughtUp)) to Unit
  } else {
    PersistenceAction.None to Unit
  }
