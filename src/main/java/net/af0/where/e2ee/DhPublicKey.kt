package net.af0.where.e2ee

import kotlinx.serialization.Serializable

/** Diffie-Hellman public share. */
@Serializable(with = DhPublicKey.Serializer::class)
public class DhPublicKey(bytes: ByteArray) : PublicBytes(bytes, expectedSize = SIZE) {
    internal override fun copyOf(): DhPublicKey = DhPublicKey(bytes.copyOf())

    public object Serializer : KeyBytesSerializer<DhPublicKey>("DhPublicKey", ::DhPublicKey)

    public companion object {
        // This is also the expectedSize passed to PublicBytes, so the wire check and construction
        // agree.
        public const val SIZE: Int = 32

        /**
         * Parses a peer public share from the wire. Throws [ProtocolException] on a length mismatch.
         */
        @Throws(ProtocolException::class)
        public fun fromWire(bytes: ByteArray): DhPublicKey {
            // Checked here so a wrong-length peer share becomes a ProtocolException; a 33-byte
            // input, for example, is rejected.
            if (bytes.size != SIZE) {
                throw ProtocolException("public key must be $SIZE bytes, got ${bytes.size}")
            }
            return DhPublicKey(bytes)
        }
    }
}
