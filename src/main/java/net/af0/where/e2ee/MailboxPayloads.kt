/*
 * Defines the two serializable payload kinds that travel through mailboxes, each tagged by its
 * SerialName, with byte fields written as Base64 and a per-payload message id.
 */
package net.af0.where.e2ee

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A random UUID per payload by default; the outbox test compares these ids to check that queued
 * messages arrive in order.
 */
private fun newMsgId(): String = UUID.randomUUID().toString()

/**
 * Bob's key-exchange init, posted to the invite's discovery mailbox. [suggestedName] is Bob's name
 * in clear for local use only: the wire carries it only as [encryptedName].
 */
@Serializable
@SerialName("key_exchange_init")
data class KeyExchangeInitPayload(
    override val v: Int,
    @Serializable(with = ByteArrayBase64Serializer::class) val ekPub: ByteArray,
    @Serializable(with = ByteArrayBase64Serializer::class) val keyConfirmation: ByteArray,
    @Serializable(with = ByteArrayBase64Serializer::class) val encryptedName: ByteArray,
    @Transient val suggestedName: String? = null,
    override val msgId: String = newMsgId(),
) : MailboxPayload()

/** One ratchet message: [header] sealed under a header key, [ct] under a message key. */
@Serializable
@SerialName("encrypted_message")
data class EncryptedMessagePayload(
    override val v: Int,
    @Serializable(with = ByteArrayBase64Serializer::class) val header: ByteArray,
    @Serializable(with = ByteArrayBase64Serializer::class) val ct: ByteArray,
    override val msgId: String = newMsgId(),
) : MailboxPayload()
