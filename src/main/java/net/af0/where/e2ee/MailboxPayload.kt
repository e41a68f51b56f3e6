/*
 * Sealed base for mailbox payloads, decoded polymorphically through mailboxJson's "type"
 * discriminator field.
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

@Serializable
sealed class MailboxPayload {
    abstract val msgId: String
    abstract val v: Int
}
