/*
 * Creates an invite through the protocol state machine and stores it with its private key in the
 * scope's pending invites, first evicting one invite once ten or more are held.
 */
package net.af0.where.e2ee

suspend fun createInvite(scope: E2eeStore.MetadataScope, suggestedName: String): QrPayload {
    if (scope.pendingInvites.size >= 10) {
        // Retire the oldest unexported invite, or the oldest overall if all were exported.
        val candidate = scope.pendingInvites
            .filter { it.exportedAt == null }
            .minByOrNull { it.createdAt }
            ?: scope.pendingInvites.minByOrNull { it.createdAt }
        scope.pendingInvites = scope.pendingInvites.filter { it !== candidate }
    }
    val created = ProtocolCore.step(
        ProtocolCore.State.Idle,
        ProtocolCore.Event.CreateInvite(suggestedName),
        currentTimeMillis(),
        SystemRng.INSTANCE,
    ).state as ProtocolCore.State.Inviting
    val qr = created.qr
    val invitePriv = created.priv
    // Without a QR expiry, one lifetime from now is used; createdAt subtracts that lifetime back,
    // so it then equals now.
    val expiresAt = qr.expiresAt ?: (currentTimeSeconds() + ProtocolConstantsKt.INVITE_LIFETIME_SECONDS)
    val invite = PendingInvite(
        qrPayload = qr,
        aliceEkPriv = invitePriv,
        createdAt = expiresAt - ProtocolConstantsKt.INVITE_LIFETIME_SECONDS,
    )
    scope.pendingInvites = scope.pendingInvites + invite
    return qr
}
