package net.af0.where.e2ee

/** A mailbox request timed out. */
class MailboxTimeoutException(cause: Throwable) :
    Exception("Mailbox request timed out", cause)
