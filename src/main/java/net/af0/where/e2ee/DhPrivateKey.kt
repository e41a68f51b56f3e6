/*
 * Holds a 32-byte Diffie-Hellman private key as secret bytes, serialized by a named serializer
 * that is given the constructor.
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

/**
 * The local Diffie-Hellman private key.
 */
@Serializable(with = DhPrivateKey.Serializer::class)
public class DhPrivateKey(bytes: ByteArray) : SecretBytes(bytes, expectedSize = 32) {
    /**
     * Copies the array, so the duplicate shares no storage with this key.
     */
    internal override fun copyOf(): DhPrivateKey = DhPrivateKey(bytes.copyOf())

    public object Serializer : KeyBytesSerializer<DhPrivateKey>("DhPrivateKey", ::DhPrivateKey)
}
