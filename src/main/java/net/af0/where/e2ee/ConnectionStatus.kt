/*
 * Two-state result of the last server exchange: Ok, or Error carrying text for the user.
 */
package net.af0.where.e2ee

/** State of the link to the mailbox server, as the connection chip shows it. */
sealed class ConnectionStatus {
    data object Ok : ConnectionStatus()

    /** The last exchange with the server failed; [message] is shown in the error dialog. */
    data class Error(val message: String) : ConnectionStatus()
}
