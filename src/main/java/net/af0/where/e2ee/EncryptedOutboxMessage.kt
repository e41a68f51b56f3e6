package net.af0.where.e2ee

/** One queued outbox row: [payload] waits to be put to the mailbox [token] of [friendId]. */
data class EncryptedOutboxMessage(
    val msgId: String,
    val friendId: String,
    val token: String,
    val payload: MailboxPayload,
    /** Milliseconds, when it was queued. */
    val createdAt: Long,
)
