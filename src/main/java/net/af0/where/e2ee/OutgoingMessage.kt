package net.af0.where.e2ee

/** A message ready to send, together with the session state it leaves behind. */
data class OutgoingMessage(
    val state: SessionState,
    /** Encrypted payload to send. */
    val payload: EncryptedMessagePayload,
    /** Routing token the message is sent to. */
    val destination: SendToken,
)
