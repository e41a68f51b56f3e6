package net.af0.where.e2ee

/**
 * Encrypt [payload] to [friendId].
 *
 * Returns the persistence update for the advanced entry, together with the
 * encrypted payload and the entry's updated session.
 */
suspend fun encryptAndAdvanceStep(
    manager: E2eeManager,
    friendId: String,
    payload: MessagePlaintext,
    entry: FriendEntry?,
    scope: E2eeStore.MetadataScope
): Pair<PersistenceAction, Pair<EncryptedMessagePayload, SessionState?>> {
    // A missing friend throws instead of returning PersistenceAction.None.
    if (entry == null) throw Exception("Friend not found: $friendId")
    val (updatedEntry, encrypted) = manager.encryptToOutbox(friendId, entry, scope, payload)
    // The same updated entry is persisted and supplies the returned session.
    return Pair(
        PersistenceAction.Update(updatedEntry),
        Pair(encrypted, updatedEntry.session)
    )
}
