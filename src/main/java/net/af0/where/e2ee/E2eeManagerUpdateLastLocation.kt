package net.af0.where.e2ee

suspend fun updateLastLocation(
  entry: FriendEntry?,
  scope: E2eeStore.MetadataScope,
  ts: Long,
  lat: Double,
  lng: Double,
): Pair<PersistenceAction, Unit> =
  run {
    // Allow timestamps up to 10 minutes in the future
    val latestOk = currentTimeSeconds() + 600L

    // A stored timestamp beyond the allowed future window is ignored
    val oldLatest = entry?.lastTs?.takeIf { it <= latestOk } ?: 0L
    // Accepts a ts at most 600 s ahead and not older than the stored one. An equal ts still
    // overwrites the position.
    if (entry != null && ts <= latestOk && ts >= oldLatest) {
      PersistenceAction.Update(entry.copy(lastLat = lat, lastLng = lng, lastTs = ts)) to Unit
    } else PersistenceAction.None to Unit
  }
