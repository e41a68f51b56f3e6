package net.af0.where.e2ee

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

val mailboxJson = Json {
    // The JSON field "type" selects the MailboxPayload subclass when decoding.
    classDiscriminator = "type"
    // Extra unknown fields are skipped instead of failing the decode.
    ignoreUnknownKeys = true
    // Default values, such as precision FINE, are still written out.
    encodeDefaults = true
}

/**
 * Decodes one server-supplied [text] into a [MailboxPayload].
 *
 * Throws a [ProtocolException] on any malformed input.
 */
@Throws(ProtocolException::class)
fun decodeMailboxPayload(text: String): MailboxPayload = decodeOrProtocolException {
    mailboxJson.decodeFromString(MailboxPayload.serializer(), text)
}

/** Sibling of [decodeMailboxPayload] over a list of payloads; same throwing behaviour. */
@Throws(ProtocolException::class)
fun decodeMailboxPayloads(text: String): List<MailboxPayload> = decodeOrProtocolException {
    mailboxJson.decodeFromString(ListSerializer(MailboxPayload.serializer()), text)
}

/**
 * `Json.decodeFromString` can throw `IllegalArgumentException` and `IndexOutOfBoundsException` on
 * malformed input. Wrap both into [ProtocolException].
 */
@Throws(ProtocolException::class)
private inline fun <T> decodeOrProtocolException(decode: () -> T): T = try {
    // SerializationException is an IllegalArgumentException, so it is wrapped too. Other exception
    // types pass through unchanged.
    decode()
} catch (e: IllegalArgumentException) {
    throw ProtocolException("malformed mailbox payload: ${e.message}")
} catch (e: IndexOutOfBoundsException) {
    throw ProtocolException("malformed mailbox payload: ${e.message}")
}
