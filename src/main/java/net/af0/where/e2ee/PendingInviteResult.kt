package net.af0.where.e2ee

// Outcome of consuming a key_exchange_init for a pending invite.
internal data class PendingInviteResult(
    val payload: KeyExchangeInitPayload,
    val inviteEkPub: InvitePublicKey,
    val multipleScansDetected: Boolean,
    val pairingError: String? = null,
)
