package net.af0.where.e2ee

import kotlinx.serialization.Serializable

// Stored record of an invite Alice has generated, with her ephemeral private key.
@Serializable
data class PendingInvite(
    val qrPayload: QrPayload,
    val aliceEkPriv: DhPrivateKey,
    val createdAt: Long = currentTimeSeconds(),
    // When the QR was exported, or null if it has not been.
    val exportedAt: Long? = null,
) {
    // The invite's expiry (or createdAt + 48 hours when it has none) plus a 10-minute grace period.
    fun retainUntil(): Long = (qrPayload.expiresAt ?: (createdAt + ProtocolConstantsKt.INVITE_LIFETIME_SECONDS)) + 600L
}
