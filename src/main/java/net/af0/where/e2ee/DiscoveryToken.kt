package net.af0.where.e2ee

/** Public 16-byte token derived from a [DiscoverySecret]. */
public class DiscoveryToken(bytes: ByteArray) : PublicBytes(bytes, expectedSize = 16) {
    /**
     * Copies the array, so the copy shares no storage with this token.
     */
    internal override fun copyOf(): DiscoveryToken = DiscoveryToken(bytes.copyOf())
}
