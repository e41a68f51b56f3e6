package net.af0.where.e2ee

/** A queued outbox row: [payload] waits to be posted to mailbox [recipientBoxId] for [friendId]. */
data class EncryptedOutboxMessage(
    val msgId: String,
    val friendId: String,
    val recipientBoxId: String,
    val payload: MailboxPayload,
    /** Queue time in milliseconds. */
    val createdAt: Long,
)
