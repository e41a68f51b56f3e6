/*
 * Declares the mailbox transport the clients use: payloads are posted to a routing-token inbox and
 * polled back from it. The two acknowledgement calls do nothing by default. A client built only on
 * post and poll therefore never tells the server that a message may be dropped.
 */
package net.af0.where.e2ee

/**
 * The mailbox server, as the app sees it: payloads are posted to and polled from the inbox named
 * by a routing token ([mailboxID]). [sessionID] names the caller's session (the friend id), or is
 * empty for a discovery mailbox.
 */
interface MailboxClient {
    suspend fun post(mailboxID: String, sessionID: String, payload: MailboxPayload)

    suspend fun poll(mailboxID: String, sessionID: String = ""): List<MailboxPayload>

    // Default acknowledgements do nothing.
    /**
     * The defaults return at once without contacting the server; an implementation that needs
     * acknowledgement must override both.
     */
    suspend fun ackId(mailboxID: String, sessionID: String, serverMsgId: String) {}

    /**
     * Acknowledges several server message IDs in one call.
     */
    suspend fun ackIds(mailboxID: String, sessionID: String, serverMsgIds: List<String>) {}
}
