package net.af0.where.e2ee

// Outcome of consuming a key_exchange_init for a pending invite.
internal data class PendingInviteResult(
    val keyExchange: KeyExchangeInitPayload,
    val creatorEkPub: InvitePublicKey,
    val hasMultipleKeyExchanges: Boolean,
    val errorMessage: String? = null,
)
