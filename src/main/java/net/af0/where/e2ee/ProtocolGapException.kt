/*
 * Final ProtocolException subtype, so catching ProtocolException also catches this one.
 */
package net.af0.where.e2ee

class ProtocolGapException(message: String) : ProtocolException(message)
