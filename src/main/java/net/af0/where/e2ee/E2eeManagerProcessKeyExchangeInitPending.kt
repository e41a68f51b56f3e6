package net.af0.where.e2ee

/**
 * Find the pending invite whose ek_pub matches the KeyExchangeInit.
 */
internal suspend fun processKeyExchangeInitPending(
    aliceEkPub: InvitePublicKey,
    scope: E2eeStore.MetadataScope,
): PendingInvite? {
    val invites = scope.pendingInvites
    for (invite in invites) {
        val storedEkPub = invite.qrPayload.ekPub
        if (storedEkPub == aliceEkPub) {
            // The first match in stored order wins, and later invites with the same ek_pub are
            // ignored.
            return invite
        }
    }
    return null
}
