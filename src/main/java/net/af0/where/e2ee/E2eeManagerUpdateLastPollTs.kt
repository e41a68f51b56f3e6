/*
 * Returns an update storing any given last poll time for the friend; a missing friend yields no
 * action.
 */
package net.af0.where.e2ee

suspend fun updateLastPollTs(
  entry: FriendEntry?,
  scope: E2eeStore.MetadataScope,
  ts: Long,
): Pair<PersistenceAction, Unit> =
  if (entry != null) {
    PersistenceAction.Update(entry.copy(lastPollTs = ts)) to Unit
  } else {
    PersistenceAction.None to Unit
  }
