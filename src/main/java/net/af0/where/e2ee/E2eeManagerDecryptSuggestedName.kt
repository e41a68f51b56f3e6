/*
 * Finds the pending invite for Alice's key, derives the DH secret with Bob's key and decrypts his
 * suggested name; an unknown invite gives null.
 */
package net.af0.where.e2ee

suspend fun decryptSuggestedName(
    scope: E2eeStore.MetadataScope,
    bobEkPub: ByteArray,
    aliceEkPub: InvitePublicKey,
    encryptedName: ByteArray
): String? {
    val invite = scope.pendingInvites.find { it.qrPayload.ekPub == aliceEkPub } ?: return null
    return try {
        val bobPub = DhPublicKey.fromWire(bobEkPub)
        val ss = invite.aliceEkPriv.dh(bobPub)
        try {
            KeyExchange.requireNonZeroSharedSecret(ss)
            KeyExchange.decryptSuggestedName(ss, aliceEkPub.toDhPublicKey(), bobPub, encryptedName)
        } finally {
            // Wiped even when decryption throws; any failure is logged as a diagnostic and returns
            // null.
            ss.zeroize()
        }
    } catch (e: Exception) {
        scope.addDiagnosticEvent("decryptSuggestedName failed: ${e.message}")
        null
    }
}
