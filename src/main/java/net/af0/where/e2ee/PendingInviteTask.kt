package net.af0.where.e2ee

/**
 * Resolves a single pending invite, trying to decrypt a KeyExchangeInitPayload and its suggested name.
 * Returns a PendingInviteResult, or null if no key exchange is pending or an error occurs.
 */
internal suspend fun LocationClient.resolvePendingInvite(invite: PendingInviteView): PendingInviteResult? {
    return try {
        val discoveryTokenBytes = invite.qrPayload.discoveryToken()
        val discoveryHex = discoveryTokenBytes.toHex()
        val payloads = mailbox.poll(discoveryHex)
        val keyExchangePayloads = payloads.filterIsInstance<KeyExchangeInitPayload>()
        // Only the first KeyExchangeInitPayload is used; when there is none, nothing is pending
        // and null is returned.
        val keyExchange = keyExchangePayloads.firstOrNull() ?: return null

        val decryptedName = store.decryptSuggestedName(
            creatorEkPub = invite.qrPayload.ekPub,
            friendEkPub = keyExchange.ekPub,
            encryptedName = keyExchange.encryptedName,
        )

        if (decryptedName != null) {
            // The decrypted name goes on a copy; further init payloads only set
            // hasMultipleKeyExchanges.
            val enrichedExchange = keyExchange.copy(suggestedName = decryptedName)
            return PendingInviteResult(
                keyExchange = enrichedExchange,
                creatorEkPub = invite.qrPayload.ekPub,
                hasMultipleKeyExchanges = keyExchangePayloads.size > 1,
            )
        } else {
            // A failed decryption still returns the exchange, without a name and with an error
            // message, so the caller gets the failure instead of null.
            store.addDiagnosticEvent(
                "Failed to decrypt suggested_name for invite from discovery=$discoveryHex",
            )
            return PendingInviteResult(
                keyExchange = keyExchange,
                creatorEkPub = invite.qrPayload.ekPub,
                hasMultipleKeyExchanges = keyExchangePayloads.size > 1,
                errorMessage = "Handshake failed: Cryptographic verification error.",
            )
        }
    } catch (e: Exception) {
        // Any failure leaves this invite unresolved
        null
    }
}
