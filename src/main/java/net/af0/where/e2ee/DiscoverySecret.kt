package net.af0.where.e2ee

import kotlinx.serialization.Serializable

/**
 * The secret from which the [DiscoveryToken] is derived.
 */
@Serializable(with = DiscoverySecret.Serializer::class)
public class DiscoverySecret(bytes: ByteArray) : SecretBytes(bytes, expectedSize = 32) {
    internal override fun copyOf(): DiscoverySecret = DiscoverySecret(bytes.copyOf())

    public object Serializer : KeyBytesSerializer<DiscoverySecret>("DiscoverySecret", ::DiscoverySecret)

    /**
     * random draws 32 bytes to match expectedSize, so the new secret always has the required
     * length.
     */
    public companion object {
        /** Generates a fresh, random discovery secret. */
        public fun random(rng: Rng): DiscoverySecret = DiscoverySecret(rng.bytes(32))
    }
}
