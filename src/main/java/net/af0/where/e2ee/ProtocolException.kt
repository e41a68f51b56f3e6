/*
 * Open CryptoException subclass extended by ProtocolGapException; ProtocolVersionException skips
 * it.
 */
package net.af0.where.e2ee

open class ProtocolException(message: String) : CryptoException(message)
