/*
 * Typed fixed-length key bytes: each subclass passes its expected length, and construction throws
 * IllegalArgumentException on any other size.
 */
package net.af0.where.e2ee

sealed class KeyBytes(@get:RawKeyAccess internal val bytes: ByteArray, expectedSize: Int) {
    init {
        require(bytes.size == expectedSize) {
            "${this::class.simpleName} must be $expectedSize bytes, got ${bytes.size}"
        }
    }

    internal abstract fun copyOf(): KeyBytes
    internal val size: Int get() = bytes.size
    internal fun zeroize() = zeroize(bytes)
}
