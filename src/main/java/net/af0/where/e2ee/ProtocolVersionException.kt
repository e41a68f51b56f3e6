package net.af0.where.e2ee

// Thrown for an unsupported protocol version.
class ProtocolVersionException(message: String) : CryptoException(message)
