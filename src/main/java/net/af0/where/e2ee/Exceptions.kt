package net.af0.where.e2ee

/** A cryptographic or protocol operation failed. */
open class CryptoException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** A key confirmation, AEAD tag or public key did not verify. */
class AuthenticationException(message: String, cause: Throwable? = null) : CryptoException(message, cause)

/** A batch was polled from a mailbox that is not the session's current receive mailbox. */
class StaleMailboxException(message: String) : ProtocolException(message)
