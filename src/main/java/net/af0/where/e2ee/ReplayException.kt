/*
 * A ProtocolException that ReceivedMessage.Replay carries as its cause.
 */
package net.af0.where.e2ee

class ReplayException(message: String) : ProtocolException(message)
