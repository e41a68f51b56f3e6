package net.af0.where.e2ee

/**
 * Delivered and Undeliverable carry state to persist. Replay and Rejected carry none.
 */
@Suppress("KDocMissingDocumentation")
sealed class ReceivedMessage {
    /** Message was validated and is ready to be delivered to the user. */
    @ConsistentCopyVisibility
    data class Delivered internal constructor(val state: SessionState, val plaintext: MessagePlaintext) : ReceivedMessage()

    /** Message uses a replayed counter and should be discarded. */
    class Replay(val cause: ReplayException) : ReceivedMessage()

    /**
     * Message could not be processed; [state] carries the session state to keep and
     * [cause] the failure.
     */
    class Undeliverable(val state: SessionState, val cause: Throwable) : ReceivedMessage()

    /** Message failed validation and the state should not be persisted. */
    class Rejected(val cause: Throwable) : ReceivedMessage()
}
