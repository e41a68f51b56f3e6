package net.af0.where.e2ee

/**
 * Process a KeyExchangeInit for an already-paired friend.
 */
internal suspend fun processKeyExchangeInitPaired(
    entry: FriendEntry,
    inviteKey: InvitePublicKey,
    scope: E2eeStore.MetadataScope,
): Pair<PersistenceAction, Boolean> {
    val invites = scope.pendingInvites
    // With no pending invites, nothing can match and nothing is written.
    if (invites.isEmpty()) return PersistenceAction.None to false

    // Identify if this ek_pub belongs to a pending invite
    for (invite in invites) {
        val storedEkPub = invite.qrPayload.ekPub
        if (storedEkPub == inviteKey) {
            // Remove ALL invites with the same ek_pub
            val updatedInvites = scope.pendingInvites.filter { it.qrPayload.ekPub != inviteKey }
            // Every invite with this ek_pub is dropped, not just the first match.
            scope.pendingInvites = updatedInvites
            // The entry is returned unchanged; true signals that the init matched one of our
            // invites.
            return PersistenceAction.Update(entry) to true
        }
    }
    return PersistenceAction.None to false
}
