package net.af0.where.e2ee

/// Update the display name for a pending outbound invite.
internal suspend fun updateInviteName(
    suggestedName: String,
    ekPub: InvitePublicKey,
    scope: E2eeStore.MetadataScope,
): QrPayload? {
    val invite = scope.pendingInvites.firstOrNull { it.qrPayload.ekPub == ekPub } ?: return null

    // Don't update invites that expire within the hour
    val expiresAt = invite.qrPayload.expiresAt
    // Invites with under an hour left are not renamed. For example, expiresAt = now + 3599 is
    // rejected; a null expiry never blocks.
    if (expiresAt != null && (expiresAt - currentTimeSeconds()) < ProtocolConstantsKt.INVITE_RENAME_MIN_REMAINING_SECONDS) return null

    val renamedPayload = invite.qrPayload.copy(suggestedName = suggestedName)

    // Update in-storage
    val updatedInvite = invite.copy(qrPayload = renamedPayload)
    // Identity comparison replaces only this instance, even if another invite shares its ek_pub.
    val updatedInvites = scope.pendingInvites.map { if (it === invite) updatedInvite else it }
    scope.pendingInvites = updatedInvites

    return renamedPayload
}
