/*
 * Queues the serialized KeyExchangeInit in the outbox under the Put effect's mailbox, then throws
 * if one of our pending invites carries the scanned ek_pub or any stored friend already matches
 * this invite; otherwise the caller gets the entry to persist plus the payload and entry.
 */
package net.af0.where.e2ee

/**
 * Process a scanned QR code for an outbound invite.
 */
internal suspend fun processScannedQr(
    payload: KeyExchangeInitPayload,
    entry: FriendEntry,
    put: ProtocolCore.Effect.Put,
    qr: QrPayload,
    scope: E2eeStore.MetadataScope,
): Pair<PersistenceAction, Pair<KeyExchangeInitPayload, FriendEntry>> {
    // Queue outbound KeyExchangeInit
    scope.insertOutbox(
        msgId = payload.msgId,
        friendId = entry.id,
        recipientBoxId = put.mailbox,
        payloadJson = E2eeStore.json.encodeToString(
            MailboxPayload.serializer(),
            payload,
        ).encodeToByteArray(),
        queuedAt = currentTimeMillis(),
    )

    // Prevent self-pairing and duplicate invite consumption
    val duplicateInvite = scope.pendingInvites.any { it.qrPayload.ekPub == qr.ekPub }
    // A pending invite with the same ek_pub means the scanned QR is one this device issued itself.
    if (duplicateInvite) throw SelfPairingException()

    val alreadyAccepted = scope.friends.any { it.isFromInvite(qr) }
    if (alreadyAccepted) throw InviteAlreadyAcceptedException()

    return PersistenceAction.Update(entry) to Pair(payload, entry)
}
